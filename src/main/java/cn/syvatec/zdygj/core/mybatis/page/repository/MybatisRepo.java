/*
 * Implements the Repo operations by delegating to a SqlSessionTemplate. Paged selects pass
 * RowBounds so that PaginationInterceptor rewrites the query into a single page. The total then
 * comes either from a count statement named by the caller, or from running the dialect's count
 * string over the statement's SQL through JDBC on the session's data source. Results are returned
 * as a Spring Data PageImpl.
 */
package cn.syvatec.zdygj.core.mybatis.page.repository;

import cn.syvatec.zdygj.core.mybatis.page.PaginationInterceptor;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.RowBounds;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.datasource.DataSourceUtils;

/**
 * 基于 MyBatis 语句的仓库：分页时总数由方言的 count 语句得出
 */
public class MybatisRepo implements Repo {

    private final SqlSessionTemplate sqlSession;

    /**
     * Used only to obtain the dialect when building count SQL.
     */
    private final PaginationInterceptor paginationInterceptor;

    public MybatisRepo(SqlSessionTemplate sqlSession, PaginationInterceptor paginationInterceptor) {
        this.sqlSession = sqlSession;
        this.paginationInterceptor = paginationInterceptor;
    }

    @Override
    public <T> T selectOne(String statement, Object parameter) {
        return sqlSession.selectOne(statement, parameter);
    }

    @Override
    public <E> List<E> selectList(String statement, Object parameter) {
        return sqlSession.selectList(statement, parameter);
    }

    @Override
    public <T> Page<T> selectPaging(String statement, Object parameter, int offset, int limit) {
        // Converts the offset to a zero-based page index by integer division. Offset 25 with limit
        // 10 becomes page 2, whose offset is 20, so an offset that is not on a page boundary is
        // rounded down.
        return selectPaging(statement, parameter, new PageRequest(offset / limit, limit));
    }

    @Override
    public <T> Page<T> selectPaging(String statement, Object parameter, Pageable pageable) {
        return selectPaging(statement, parameter, pageable, null);
    }

    @Override
    public <T> Page<T> selectPaging(String statement, Object parameter, Pageable pageable, String countStatement) {
        // The rows are fetched before the total, and this RowBounds is what triggers the
        // interceptor's limit rewrite.
        List<T> content = sqlSession.selectList(statement, parameter, new RowBounds(pageable.getOffset(), pageable.getPageSize()));
        // A named count statement runs with the same parameter and its result is cast to Number;
        // without one, the total comes from count below.
        long total = countStatement != null ? ((Number) sqlSession.selectOne(countStatement, parameter)).longValue() : count(statement, parameter);
        return new PageImpl<>(content, pageable, total);
    }

    @Override
    public <K, V> Map<K, V> selectMap(String statement, Object parameter, String mapKey) {
        return sqlSession.selectMap(statement, parameter, mapKey);
    }

    @Override
    public int insert(String statement, Object parameter) {
        return sqlSession.insert(statement, parameter);
    }

    @Override
    public int update(String statement, Object parameter) {
        return sqlSession.update(statement, parameter);
    }

    @Override
    public int delete(String statement, Object parameter) {
        return sqlSession.delete(statement, parameter);
    }

    private long count(String statement, Object parameter) {
        // Resolves the statement by id and binds the parameter, so the count SQL uses the same
        // dynamic SQL as the page query, without the limit.
        MappedStatement ms = sqlSession.getConfiguration().getMappedStatement(statement);
        BoundSql boundSql = ms.getBoundSql(parameter);
        String countSql = paginationInterceptor.getDialect().getCountString(boundSql.getSql());
        // DataSourceUtils returns the connection bound to the current Spring transaction if there
        // is one, so the count runs inside the caller's transaction.
        Connection connection = DataSourceUtils.getConnection(sqlSession.getConfiguration().getEnvironment().getDataSource());
        try (PreparedStatement ps = connection.prepareStatement(countSql)) {
            // Placeholder values are set by MyBatis's own parameter handler against the original
            // BoundSql, so the count SQL has to keep the same placeholders in the same order.
            new DefaultParameterHandler(ms, parameter, boundSql).setParameters(ps);
            try (ResultSet rs = ps.executeQuery()) {
                // An empty result set counts as 0.
                return rs.next() ? rs.getLong(1) : 0;
            }
        } catch (SQLException e) {
            // Rethrows SQLException unchecked, keeping it as the cause.
            throw new IllegalStateException(e);
        } finally {
            // The connection is released rather than closed, so a transaction-bound connection
            // stays open for its transaction.
            DataSourceUtils.releaseConnection(connection, sqlSession.getConfiguration().getEnvironment().getDataSource());
        }
    }
}
