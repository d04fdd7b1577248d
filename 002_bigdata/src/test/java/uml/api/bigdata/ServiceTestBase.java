/*
 * Shared setup for the service tests: loads application.properties, boots StubServer and the
 * application in this JVM, then builds Motan clients for BigDataApi and CommandApi and a Jedis
 * connection on local port 6379. Subclasses use these static fields directly, so startService has
 * to finish before any test runs. The check on bigDataApi makes later test classes reuse the first
 * start. Helpers make unique ids, run SQL against the configured datasource and write HBase rows.
 */
package uml.api.bigdata;

import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RefererConfig;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;

import redis.clients.jedis.Jedis;
import stubs.StubServer;

/**
 * Starts the stand-ins and the service (through its main) once per JVM, as the README does, and
 * reaches both interfaces through Motan referers.
 */
public abstract class ServiceTestBase {

    protected static BigDataApi bigDataApi;

    protected static CommandApi commandApi;

    protected static Properties settings = new Properties();

    protected static Jedis jedis;

    @BeforeAll
    public static synchronized void startService() throws Exception {
        // @BeforeAll runs once per test class; together with synchronized, this check lets only
        // the first class start everything.
        if (bigDataApi != null) {
            return;
        }
        settings.load(ServiceTestBase.class.getResourceAsStream("/application.properties"));
        // StubServer is started before main, so it is up when the application starts.
        StubServer.start();
        umlApiBigdataImplApplication.main(new String[0]);
        // Both referers point straight at the Motan port of the service started above.
        String url = "127.0.0.1:" + settings.getProperty("motan.port");
        bigDataApi = referer(BigDataApi.class, url);
        commandApi = referer(CommandApi.class, url);
        jedis = new Jedis("127.0.0.1", 6379);
    }

    /**
     * A did of its own for each test, so that tests share no Redis, MariaDB or HBase data.
     */
    protected static String uid(String prefix) {
        // Prefix plus 12 hex digits of a random UUID, e.g. tc3f2a9c01b7d4; no '-' or '_' appears.
        return prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    private static <T> T referer(Class<T> type, String url) {
        ProtocolConfig protocol = new ProtocolConfig();
        protocol.setId("motan");
        protocol.setName("motan");
        RefererConfig<T> referer = new RefererConfig<>();
        referer.setInterface(type);
        referer.setProtocol(protocol);
        // A direct URL reaches the service without a registry; requests may take up to 60 seconds.
        referer.setDirectUrl(url);
        referer.setRequestTimeout(60000);
        return referer.getRef();
    }

    protected static void sql(String... statements) throws Exception {
        // Opens a new connection per call with the configured url, user and password; statements
        // run in order, and connection and statement are closed afterwards.
        try (Connection c = DriverManager.getConnection(settings.getProperty("spring.datasource.url"),
                settings.getProperty("spring.datasource.username"), settings.getProperty("spring.datasource.password"));
             Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /**
     * One HBase row: rowKey, then column, value pairs.
     */
    protected static void hbasePut(String table, String family, String rowKey, String... columns) {
        Map<String, String> row = new HashMap<>();
        row.put("rowKey", rowKey);
        // Columns come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < columns.length; i += 2) {
            row.put(columns[i], columns[i + 1]);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        rows.add(row);
        StubServer.hbase.put(table, family, rows);
    }
}
