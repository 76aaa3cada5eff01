/*
 * Declares a final class with no fields, constructors or methods.
 */
package com.jd.storage.config;

public final class ConfigHolder {
}
