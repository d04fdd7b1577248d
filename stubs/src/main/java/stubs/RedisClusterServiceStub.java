package stubs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import sunyu.example.motan.api.RedisClusterService;

/**
 * Stand-in for the outside Redis service: hands each call on to the Redis server named by the
 * settings, through Jedis.
 */
public class RedisClusterServiceStub implements RedisClusterService {

    private final JedisPool pool;

    public RedisClusterServiceStub(String host, int port) {
        // A single Redis server stands in for the cluster, so keys(pattern) sees every key on that
        // one server and mget with keys in different hash slots succeeds, whereas Redis Cluster
        // rejects such a multi-key call with a CROSSSLOT error.
        this.pool = new JedisPool(host, port);
    }

    private <T> T call(Function<Jedis, T> f) {
        try (Jedis jedis = pool.getResource()) {
            return f.apply(jedis);
        }
    }

    @Override
    public String get(String key) {
        return call(j -> j.get(key));
    }

    @Override
    public String set(String key, String value) {
        return call(j -> j.set(key, value));
    }

    @Override
    public String set(String key, String value, long timeout, TimeUnit unit) {
        return call(j -> j.psetex(key, unit.toMillis(timeout), value));
    }

    @Override
    public Long incr(String key) {
        return call(j -> j.incr(key));
    }

    @Override
    public String hget(String key, String field) {
        return call(j -> j.hget(key, field));
    }

    @Override
    public Long hincrby(String key, String field, long value) {
        return call(j -> j.hincrBy(key, field, value));
    }

    @Override
    public Map<Object, Object> hmget(String key, Set<String> fields) {
        Map<Object, Object> res = new HashMap<>();
        if (fields.isEmpty()) {
            return res;
        }
        List<String> names = new ArrayList<>(fields);
        List<String> values = call(j -> j.hmget(key, names.toArray(new String[0])));
        for (int i = 0; i < names.size(); i++) {
            if (values.get(i) != null) {
                res.put(names.get(i), values.get(i));
            }
        }
        return res;
    }

    @Override
    public List<String> keys(String pattern) {
        return new ArrayList<>(call(j -> j.keys(pattern)));
    }

    @Override
    public List<String> mget_list(List<String> keys) {
        if (keys.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(call(j -> j.mget(keys.toArray(new String[0]))));
    }

    @Override
    public Collection<Object> zrangebyscore(String key, boolean reverse, double min, boolean minInclusive, double max, boolean maxInclusive) {
        String from = (minInclusive ? "" : "(") + min;
        String to = (maxInclusive ? "" : "(") + max;
        return new ArrayList<>(call(j -> reverse ? j.zrevrangeByScore(key, to, from) : j.zrangeByScore(key, from, to)));
    }
}
