/*
 * Holds query criteria for listing interfaces: id, path, name and type filters plus paging values,
 * each exposed through a plain getter and setter with no validation or defaults.
 */
package cn.syvatec.zdygj.core.entity.zdyjk;

/**
 * 接口管理查询条件
 */
public class HlwZdyjkQO {
    private String id;//接口id
    private String crlj;//接口路径
    private String jkmc;//接口名称
    private String jktype;//接口类型
    /**
     * These are boxed Integers, so an absent size or page stays null rather than zero.
     */
    private Integer size;
    private Integer page;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCrlj() {
        return crlj;
    }

    public void setCrlj(String crlj) {
        this.crlj = crlj;
    }

    public String getJkmc() {
        return jkmc;
    }

    public void setJkmc(String jkmc) {
        this.jkmc = jkmc;
    }

    public String getJktype() {
        return jktype;
    }

    public void setJktype(String jktype) {
        this.jktype = jktype;
    }

    public Integer getSize() {
        return size;
    }

    public void setSize(Integer size) {
        this.size = size;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    @Override
    public String toString() {
        // Each string field is printed inside single quotes, so a null id shows as id='null'.
        return "HlwZdyjkQO{" +
                "id='" + id + '\'' +
                ", crlj='" + crlj + '\'' +
                ", jkmc='" + jkmc + '\'' +
                ", jktype='" + jktype + '\'' +
                ", size=" + size +
                ", page=" + page +
                '}';
    }
}
