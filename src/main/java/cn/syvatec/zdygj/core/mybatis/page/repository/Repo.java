/*
 * Declares statement-based data access. Each method takes a statement identifier and a parameter
 * object. It returns one result, a list, a Spring Data Page, a map keyed by mapKey, or an
 * affected-row count for insert, update and delete.
 */
package cn.syvatec.zdygj.core.mybatis.page.repository;

import java.util.List;
import java.util.Map;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface Repo {
    public <T> T selectOne(String statement, Object parameter);

    public <E> List<E> selectList(String statement, Object parameter);

    public <T> Page<T> selectPaging(String statement, Object parameter, int offset, int limit);

    public <T> Page<T> selectPaging(String statement, Object parameter, Pageable pageable);

    /**
     * Takes a separate count statement identifier alongside the paged query statement.
     */
    public <T> Page<T> selectPaging(String statement, Object parameter, Pageable pageable, String countStatement);

    public <K, V> Map<K, V> selectMap(String statement, Object parameter, String mapKey);

    public int insert(String statement, Object parameter);

    public int update(String statement, Object parameter);

    public int delete(String statement, Object parameter);

}
