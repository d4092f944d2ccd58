package com.intuit.utilities.components.reliabletransmission;

import java.util.List;

/**
 * Picks the items of the store that go out with the next drain.
 */
public interface Collector {

    List<Item> collect(ItemStore itemStore, RTConfiguration configuration, boolean allowPartial);
}
