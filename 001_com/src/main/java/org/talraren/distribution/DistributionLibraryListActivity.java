package org.talraren.distribution;

public class DistributionLibraryListActivity {
}
