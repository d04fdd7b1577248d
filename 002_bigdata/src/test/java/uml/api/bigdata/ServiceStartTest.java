/*
 * Checks that the running service answers on both Motan interfaces: BigDataApi finds a device in
 * the ne:session sorted set, CommandApi builds command text, and getTotalCan serves a cached count
 * until its arguments change.
 */
package uml.api.bigdata;

import org.junit.jupiter.api.Test;

import uml.api.bigdata.pojo.Environment;
import uml.api.bigdata.util.MD5Util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class ServiceStartTest extends ServiceTestBase {

    @Test
    public void bothInterfacesAnswerThroughMotan() {
        String did = uid("start");
        // Scored with the current time, so the device counts as online now.
        jedis.zadd("ne:session", System.currentTimeMillis(), did);
        assertTrue(bigDataApi.getOnlineDeviceList(Environment.PRODUCTION).contains(did));
        // conCmdStr takes mark, did, body and serial and joins them as
        // SUBMIT$serial$did$mark$body.
        assertEquals("SUBMIT$7$" + did + "$CONTROL$TIME:1", commandApi.conCmdStr("CONTROL", did, "TIME:1", "7"));
    }

    @Test
    public void cachedJobsAnswerFromTheCache() throws Exception {
        String did = uid("cache");
        String prefix = MD5Util.MD5(did) + "_";
        // can_ne row keys are MD5(did)_ followed by a 14-digit time.
        hbasePut("can_ne", "can", prefix + "20240101080000", "2601", "0");
        assertEquals(1L, bigDataApi.getTotalCan(Environment.PRODUCTION, did, "20240101000000", "20240101235959"));
        hbasePut("can_ne", "can", prefix + "20240101090000", "2601", "0");
        // Same arguments answer from the cache, so the second row in range is not counted.
        assertEquals(1L, bigDataApi.getTotalCan(Environment.PRODUCTION, did, "20240101000000", "20240101235959"));
        // Ending one second earlier is a new query, so both rows are counted.
        assertEquals(2L, bigDataApi.getTotalCan(Environment.PRODUCTION, did, "20240101000000", "20240101235958"));
    }
}
