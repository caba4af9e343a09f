/*
 * Pairs a status with a list of supplement strings; the one-argument constructor starts with a new
 * empty list.
 */
package fr.brivevio.kitchen.utils;

import java.util.ArrayList;
import java.util.List;

public class SupplementSource {

    private final String status;
    private final List<String> supplements;

    public SupplementSource(String status, List<String> supplements) {
        this.status = status;
        // The list is kept as given, not copied, so the caller's later changes to it show here.
        this.supplements = supplements;
    }

    public SupplementSource(String status) {
        this(status, new ArrayList<>());
    }

    public String getStatus() {
        return status;
    }
}
