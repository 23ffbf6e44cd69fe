/*
 * Root holder for the region list, a single public mutable field.
 */
package com.mitavex.protectionstones.protection;

import java.util.ArrayList;
import java.util.List;

public class ProtectionRegionStore {
    public List<ProtectionRegion> regions = new ArrayList<>();
}
