/*
 * Declares no fields and no methods.
 */
package com.branoren.k1.helpers.utils;

public class VehicleProfile {
}
