/*
 * Nullable page and size shared through inheritance, for example by TokenConfigQO; no defaults or
 * bounds are applied here.
 */
package cn.syvatec.zdygj.core.entity.zdylc;

/**
 * 分页查询条件
 */
public class PageQO {
    private Integer page;
    private Integer size;

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
