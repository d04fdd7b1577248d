package sunyu.example.motan.api;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in interface of the outside Redis Motan service, with only the members that the project calls.
 */
public interface RedisClusterService {

    String get(String key);

    String set(String key, String value);

    String set(String key, String value, long timeout, TimeUnit unit);

    Long incr(String key);

    String hget(String key, String field);

    Long hincrby(String key, String field, long value);

    /**
     * Only the fields that exist are in the result.
     */
    Map<Object, Object> hmget(String key, Set<String> fields);

    List<String> keys(String pattern);

    /**
     * Values in key order, null for a missing key.
     */
    List<String> mget_list(List<String> keys);

    /**
     * Members whose score lies between min and max, descending when reverse is true.
     */
    Collection<Object> zrangebyscore(String key, boolean reverse, double min, boolean minInclusive, double max, boolean maxInclusive);
}
