package sunyu.example.motan.api;

import java.util.List;
import java.util.Map;

/**
 * Stand-in interface of the outside HBase Motan service, with only the members that the project calls.
 */
public interface HbaseService {

    /**
     * @return null when the row has no cell in the family, else {family: {column: value}}
     */
    Map<String, Object> get(String tableName, String familyName, String rowKey);

    /**
     * Each row's "rowKey" entry is its key; the other entries are its columns.
     */
    void put(String tableName, String familyName, List<Map<String, String>> rows);

    /**
     * Rows come back as {"rowKey": key, family: {column: value}}. A filter is {column, op, value, "1"},
     * {"RowFilter", regex} or {"KeyOnlyFilter"}.
     */
    List<Map<String, Object>> scan(String tableName, String familyName, String startRow, String stopRow, String startRowKey,
                                   Boolean reverse, Integer pageSize, List<String> columns, List<String[]> filters);

    Long rowCount(String tableName, String familyName, String startRow, String stopRow, List<String[]> filters);
}
