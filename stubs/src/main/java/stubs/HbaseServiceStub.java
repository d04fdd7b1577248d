package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import sunyu.example.motan.api.HbaseService;

/**
 * Stand-in for the outside HBase service: each table is kept in memory as a sorted map
 * rowKey -> family -> column -> value, with keys and values compared as unsigned bytes, as HBase does.
 */
public class HbaseServiceStub implements HbaseService {

    private static final Comparator<String> BYTES = (a, b) -> compare(a, b);

    /**
     * Rows live only in this process's memory, so every table and cell written through the stub is
     * gone once the stub server stops, unlike HBase, which keeps them on disk.
     */
    private final Map<String, TreeMap<String, Map<String, Map<String, String>>>> tables = new ConcurrentHashMap<>();

    private static int compare(String a, String b) {
        return Arrays.compareUnsigned(a.getBytes(StandardCharsets.UTF_8), b.getBytes(StandardCharsets.UTF_8));
    }

    private TreeMap<String, Map<String, Map<String, String>>> table(String tableName) {
        // A table name that was never written is created empty on first use, so a get or scan on
        // an unknown table gives null or an empty list here, whereas the HBase client fails on a
        // table that does not exist.
        return tables.computeIfAbsent(tableName, t -> new TreeMap<>(BYTES));
    }

    @Override
    public synchronized Map<String, Object> get(String tableName, String familyName, String rowKey) {
        Map<String, Map<String, String>> row = table(tableName).get(rowKey);
        if (row == null || !row.containsKey(familyName)) {
            return null;
        }
        Map<String, Object> res = new HashMap<>();
        res.put(familyName, new HashMap<>(row.get(familyName)));
        return res;
    }

    @Override
    public synchronized void put(String tableName, String familyName, List<Map<String, String>> rows) {
        for (Map<String, String> row : rows) {
            Map<String, String> cells = table(tableName).computeIfAbsent(row.get("rowKey"), k -> new HashMap<>())
                    .computeIfAbsent(familyName, f -> new HashMap<>());
            row.forEach((column, value) -> {
                if (!"rowKey".equals(column)) {
                    cells.put(column, value);
                }
            });
        }
    }

    @Override
    public synchronized List<Map<String, Object>> scan(String tableName, String familyName, String startRow, String stopRow, String startRowKey,
                                                       Boolean reverse, Integer pageSize, List<String> columns, List<String[]> filters) {
        String start = startRowKey != null ? startRowKey : startRow;
        boolean reversed = reverse != null && reverse;
        NavigableMap<String, Map<String, Map<String, String>>> rows = table(tableName);
        if (reversed) {
            rows = rows.descendingMap();
        }
        if (isNotEmpty(start)) {
            rows = rows.tailMap(start, true);
        }
        boolean keyOnly = filters != null && filters.stream().anyMatch(f -> f.length == 1 && "KeyOnlyFilter".equals(f[0]));
        List<Map<String, Object>> res = new ArrayList<>();
        for (Map.Entry<String, Map<String, Map<String, String>>> entry : rows.entrySet()) {
            if (pageSize != null && res.size() >= pageSize
                    || isNotEmpty(stopRow) && (reversed ? compare(entry.getKey(), stopRow) <= 0 : compare(entry.getKey(), stopRow) >= 0)) {
                break;
            }
            Map<String, String> cells = entry.getValue().get(familyName);
            if (cells == null || !accept(cells, filters) || !acceptRow(entry.getKey(), filters)) {
                continue;
            }
            Map<String, String> values = new HashMap<>();
            cells.forEach((column, value) -> {
                if (columns == null || columns.contains(column)) {
                    values.put(column, keyOnly ? "" : value);
                }
            });
            if (values.isEmpty()) {
                continue;
            }
            Map<String, Object> row = new HashMap<>();
            row.put("rowKey", entry.getKey());
            row.put(familyName, values);
            res.add(row);
        }
        return res;
    }

    @Override
    public Long rowCount(String tableName, String familyName, String startRow, String stopRow, List<String[]> filters) {
        return (long) scan(tableName, familyName, startRow, stopRow, null, false, null, null, filters).size();
    }

    /**
     * Column value filters {column, op, value, "1"}: the cell compares with value by op, and "1" drops
     * a row that lacks the column.
     */
    private static boolean accept(Map<String, String> cells, List<String[]> filters) {
        if (filters == null) {
            return true;
        }
        for (String[] f : filters) {
            if (f.length < 3) {
                continue;
            }
            String cell = cells.get(f[0]);
            if (cell == null) {
                if (f.length > 3 && "1".equals(f[3])) {
                    return false;
                }
                continue;
            }
            int c = compare(cell, f[2]);
            boolean ok;
            switch (f[1]) {
                case "=": ok = c == 0; break;
                case "!=": ok = c != 0; break;
                case "<": ok = c < 0; break;
                case "<=": ok = c <= 0; break;
                case ">": ok = c > 0; break;
                case ">=": ok = c >= 0; break;
                default: throw new IllegalArgumentException("unknown compare op " + f[1]);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Row-key filters {"RowFilter", regex}: the regex must be found in the row key.
     */
    private static boolean acceptRow(String rowKey, List<String[]> filters) {
        return filters == null || filters.stream().noneMatch(f -> f.length == 2 && "RowFilter".equals(f[0]) && !Pattern.compile(f[1]).matcher(rowKey).find());
    }

    private static boolean isNotEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
