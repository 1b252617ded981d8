/*
 * Kinds of network measurement a WeightedMetric can name, or NONE.
 */
package za.velretro.com.config;

public enum MetricType
{
    NONE, 
    LATENCY, 
    PACKETLOSS, 
    UPLOAD, 
    DOWNLOAD; 
}
