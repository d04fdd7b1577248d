package sunyu.example.motan.api;

/**
 * Stand-in interface of the outside Kafka Motan service, with only the member that the project calls.
 */
public interface KafkaService {

    void send(String topic, String key, String value);
}
