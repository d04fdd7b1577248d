package stubs;

import java.util.ArrayList;
import java.util.List;

import sunyu.example.motan.api.KafkaService;

/**
 * Stand-in for the outside Kafka service: keeps each message (topic, key, value) in order and prints
 * one line for it.
 */
public class KafkaServiceStub implements KafkaService {

    private final List<String[]> messages = new ArrayList<>();

    @Override
    public synchronized void send(String topic, String key, String value) {
        messages.add(new String[]{topic, key, value});
        System.out.println("kafka " + topic + " " + key + " " + value);
    }

    public synchronized List<String[]> messages() {
        return new ArrayList<>(messages);
    }
}
