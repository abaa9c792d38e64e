/*
 * Callback that hands a chosen color name to its implementer.
 */
package com.evvotra.mistrichacha_customer.Interface;

public interface ColorInterface {
    void selectcolorbyyou(String colorname);
}
