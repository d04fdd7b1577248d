package stubs;

import com.weibo.api.motan.common.MotanConstants;
import com.weibo.api.motan.config.ProtocolConfig;
import com.weibo.api.motan.config.RegistryConfig;
import com.weibo.api.motan.config.ServiceConfig;
import com.weibo.api.motan.util.MotanSwitcherUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import sunyu.example.motan.api.HbaseService;
import sunyu.example.motan.api.KafkaService;
import sunyu.example.motan.api.RedisClusterService;

/**
 * Stand-in server for the outside HBase, Redis and Kafka Motan services. Exports the three stand-ins
 * over Motan (local registry, no registry server) at the port that stubs.properties names.
 */
public class StubServer {

    public static HbaseServiceStub hbase;

    public static RedisClusterServiceStub redis;

    public static KafkaServiceStub kafka;

    public static synchronized void start() throws IOException {
        if (hbase != null) {
            return;
        }
        Properties props = new Properties();
        try (InputStream in = StubServer.class.getResourceAsStream("/stubs.properties")) {
            props.load(in);
        }
        String export = "motan:" + props.getProperty("stubs.port");
        hbase = new HbaseServiceStub();
        redis = new RedisClusterServiceStub(props.getProperty("redis.host"), Integer.parseInt(props.getProperty("redis.port")));
        kafka = new KafkaServiceStub();
        export(HbaseService.class, hbase, export);
        export(RedisClusterService.class, redis, export);
        export(KafkaService.class, kafka, export);
        MotanSwitcherUtil.setSwitcherValue(MotanConstants.REGISTRY_HEARTBEAT_SWITCHER, true);
    }

    private static <T> void export(Class<T> type, T ref, String export) {
        ProtocolConfig protocol = new ProtocolConfig();
        protocol.setId("motan");
        protocol.setName("motan");
        RegistryConfig registry = new RegistryConfig();
        // Motan's local registry keeps the exported services only inside this JVM, so clients in
        // other processes must connect straight to the exported port.
        registry.setName("local");
        registry.setRegProtocol("local");
        ServiceConfig<T> service = new ServiceConfig<>();
        service.setInterface(type);
        service.setRef(ref);
        service.setProtocol(protocol);
        service.setRegistry(registry);
        service.setExport(export);
        service.setShareChannel(true);
        service.export();
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stubs started");
        Thread.currentThread().join();
    }
}
