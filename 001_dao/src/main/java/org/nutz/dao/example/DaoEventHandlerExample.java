/*
 * Reads JDBC settings from the classpath resource dao.properties, builds a SimpleDataSource and a
 * NutDao on it, and runs one COUNT(*) query over information_schema.tables. The printing handler
 * is never registered with the Dao: main calls its before and after methods itself, so the event
 * order comes only from the order of statements in main.
 */
package org.nutz.dao.example;

import java.io.InputStream;
import java.util.Properties;

import org.nutz.dao.Dao;
import org.nutz.dao.DaoEventHandler;
import org.nutz.dao.Sqls;
import org.nutz.dao.impl.NutDao;
import org.nutz.dao.impl.SimpleDataSource;
import org.nutz.dao.sql.Sql;

/**
 * Example: a DaoEventHandler that prints what it gets, called by the host around one real Dao call
 * on the database that dao.properties names.
 */
public class DaoEventHandlerExample {

    /**
     * Stateless: each call only prints the Dao's simple class name, the name it was given and the
     * payload, so one instance can be reused for any number of calls.
     */
    static class PrintingHandler implements DaoEventHandler {

        @Override
        public void before(Dao dao, String sqlName, Object obj) {
            System.out.println("before: dao=" + dao.getClass().getSimpleName() + " sqlName=" + sqlName + " obj=" + obj);
        }

        @Override
        public void after(Dao dao, String sqlName, Object obj) {
            System.out.println("after: dao=" + dao.getClass().getSimpleName() + " sqlName=" + sqlName + " obj=" + obj);
        }
    }

    public static void main(String[] args) throws Exception {
        Properties props = new Properties();
        try (InputStream in = DaoEventHandlerExample.class.getResourceAsStream("/dao.properties")) {
            props.load(in);
        }
        SimpleDataSource dataSource = new SimpleDataSource();
        dataSource.setJdbcUrl(props.getProperty("jdbc.url"));
        dataSource.setUsername(props.getProperty("jdbc.username"));
        dataSource.setPassword(props.getProperty("jdbc.password"));
        Dao dao = new NutDao(dataSource);

        DaoEventHandler handler = new PrintingHandler();
        Sql sql = Sqls.fetchInt("SELECT COUNT(*) FROM information_schema.tables");
        // before receives the Sql object before it runs, while after receives the integer read
        // from it once execute has run, so the two lines print different payloads under the same
        // name.
        handler.before(dao, "countTables", sql);
        dao.execute(sql);
        handler.after(dao, "countTables", sql.getInt());
    }
}
