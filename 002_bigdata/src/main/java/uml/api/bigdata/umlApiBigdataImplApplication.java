/*
 * Starts Spring Boot with data-source auto-configuration excluded, so data sources and other beans
 * come from the spring-*.xml files found on the classpath. The Motan registry heartbeat switch is
 * turned on only after the context has fully started, and then a startup message is printed.
 */
package uml.api.bigdata;

import com.weibo.api.motan.util.MotanSwitcherUtil;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.context.annotation.ImportResource;

@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class})
@ImportResource(locations = {"classpath*:spring-*.xml"})
public class umlApiBigdataImplApplication {

    public static void main(String[] args) {
        SpringApplication.run(umlApiBigdataImplApplication.class, args);
        // 开启注册中心心跳
        MotanSwitcherUtil.setSwitcherValue("feature.configserver.heartbeat", true);
        System.out.println("新能源接口启动成功！");
        // Only a hint to the JVM to collect garbage; startup does not depend on it running.
        System.gc();
    }
}
