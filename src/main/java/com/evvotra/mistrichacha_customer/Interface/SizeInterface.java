/*
 * Callback that hands a selected size name to its implementer.
 */
package com.evvotra.mistrichacha_customer.Interface;

public interface SizeInterface {
    void selectedSizeByYou(String sizename);
}
