/*
 * Serializable page of HBase rows plus the row keys needed to move one page back or forward. A
 * caller resumes by passing nextPageFirstRowKey as the startRowKey of the next query. On the first
 * page the previous-page keys are null.
 */
package uml.api.bigdata.pojo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * HBase 分页结果：本页数据与前后页的 rowKey
 */
public class HbasePage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String did;

    /**
     * Each map is one row, holding its rowKey entry and one map per column family, such as can or
     * alarm.
     */
    private List<Map> rows;

    private String prePageFirstRowKey;

    private String prePageLastRowKey;

    private String nextPageFirstRowKey;

    private String nextPageLastRowKey;

    /**
     * In the tests this equals the number of rows the next page will hold: 2 while a full page
     * follows, 1 when a single row is left, and 0 when nothing follows.
     */
    private Integer nextPageHasMore;

    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public List<Map> getRows() {
        return rows;
    }

    public void setRows(List<Map> rows) {
        this.rows = rows;
    }

    public String getPrePageFirstRowKey() {
        return prePageFirstRowKey;
    }

    public void setPrePageFirstRowKey(String prePageFirstRowKey) {
        this.prePageFirstRowKey = prePageFirstRowKey;
    }

    public String getPrePageLastRowKey() {
        return prePageLastRowKey;
    }

    public void setPrePageLastRowKey(String prePageLastRowKey) {
        this.prePageLastRowKey = prePageLastRowKey;
    }

    public String getNextPageFirstRowKey() {
        return nextPageFirstRowKey;
    }

    public void setNextPageFirstRowKey(String nextPageFirstRowKey) {
        this.nextPageFirstRowKey = nextPageFirstRowKey;
    }

    public String getNextPageLastRowKey() {
        return nextPageLastRowKey;
    }

    public void setNextPageLastRowKey(String nextPageLastRowKey) {
        this.nextPageLastRowKey = nextPageLastRowKey;
    }

    public Integer getNextPageHasMore() {
        return nextPageHasMore;
    }

    public void setNextPageHasMore(Integer nextPageHasMore) {
        this.nextPageHasMore = nextPageHasMore;
    }
}
