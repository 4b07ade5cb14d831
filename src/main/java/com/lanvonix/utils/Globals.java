/*
 * Keeps one static product list shared by the whole process; the setter stores the caller's
 * reference, so every getter sees that same list.
 */
package com.lanvonix.utils;

import com.lanvonix.db.models.ProductModel;

import java.util.List;

public class Globals {

    private static List<ProductModel> productIdentifiers;

    public static boolean hasProductIdentifiers(){
        // False both for a list never set and for an empty one.
        return productIdentifiers != null && !productIdentifiers.isEmpty();
    }

    public static List<ProductModel> getProductIdentifiers() {
        return productIdentifiers;
    }

    public static void setProductIdentifiers(List<ProductModel> productIdentifiers) {
        Globals.productIdentifiers = productIdentifiers;
    }
}
