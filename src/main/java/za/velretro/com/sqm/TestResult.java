/*
 * Outcome names written into the testStatus field of a connection-quality record.
 */
package za.velretro.com.sqm;

public enum TestResult {
    Success,
    Failed,
    Cancelled
}
