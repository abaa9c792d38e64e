/*
 * No-argument callback; implementers decide what deletinterface does when invoked.
 */
package com.evvotra.mistrichacha_customer.Interface;

public interface DeletInterface {
    void deletinterface();
}
