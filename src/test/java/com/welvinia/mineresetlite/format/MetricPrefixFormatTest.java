/*
 * Checks that parseObject reads plain numbers: "1234" gives an Integer 1234, and "-2.5" gives a
 * Float.
 */
package com.welvinia.mineresetlite.format;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MetricPrefixFormatTest {
    @Test
    void parsesAPlainNumber() throws Exception {
        assertEquals(1234, MetricPrefixFormat.getInstance().parseObject("1234"));
        assertEquals(-2.5f, MetricPrefixFormat.getInstance().parseObject("-2.5"));
    }
}
