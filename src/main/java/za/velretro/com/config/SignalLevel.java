package za.velretro.com.config;

import java.util.Arrays;
import java.util.List;

/**
 * A signal range (percent) of SignalThreshold.XML with the message shown in it and, after a
 * connection, the error codes it applies to (all when none are listed).
 */
public final class SignalLevel {
    final int min;
    final int max;
    private final String messageId;
    private final List<String> errors;

    SignalLevel(int min, int max, String messageId, String errors) {
        this.min = min;
        this.max = max;
        this.messageId = messageId;
        // errors="code1,code2" gives [code1, code2], compared exactly as written, spaces included.
        // With no errors attribute the list is null, and every code matches.
        this.errors = errors == null ? null : Arrays.asList(errors.split(","));
    }

    public final String getMessageId() {
        return messageId;
    }

    public final boolean errorIncludeList(String code) {
        return errors == null || errors.contains(code);
    }
}
