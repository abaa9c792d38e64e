/*
 * No-argument callback an implementer answers through its RefreshEvent method.
 */
package com.evvotra.mistrichacha_customer.Interface;

public interface RefreshInterface {
    void RefreshEvent();

}
