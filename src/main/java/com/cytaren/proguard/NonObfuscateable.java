package com.cytaren.proguard;

/**
 * Marker for classes whose names must survive obfuscation (classes reached by name, such as the
 * JavaScript interface of the activation browser).
 */
public interface NonObfuscateable {
}
