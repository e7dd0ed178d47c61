// Stand-in for com.sunrise.config.TerminalConfig of the card-reader SDK (sunrise, not served by any registry): the
// terminal's settings, one shared instance. Only the member the app reads: timeout, the seconds a screen may stay
// untouched (TimeoutActivity). Its value starts at 60; a setting may replace it, or set it to null for none.
package com.sunrise.config;

public class TerminalConfig {

    /** One setting of the terminal, its value as text. */
    public static class ConfigItem {
        private final String value;

        public ConfigItem(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static final TerminalConfig INSTANCE = new TerminalConfig();

    public ConfigItem timeout = new ConfigItem("60");

    public static TerminalConfig getInstance() {
        return INSTANCE;
    }
}
