/*
 * Holds the scoring configuration as plain public fields that native code reads by name, so field
 * names and types must stay as they are. Every nested object is created along with its parent, so
 * a new instance has no null sub-objects, only zero scores and an empty level list. Nothing here
 * ties size to the number of entries in levels.
 */
package com.cytaren.networkassess;

import java.util.ArrayList;
import java.util.List;

/**
 * Scoring rules of NetworkAssessConfig.XML: a score for each answer about a network, and the
 * confidence level that each score range gives. Read by name from native code.
 */
public class NetworkAssessConfig {
    public boolean enabled;
    public ConfidenceLevels confidenceLevels = new ConfidenceLevels();
    public ConfigParams configParams = new ConfigParams();

    public NetworkAssessConfig() {
    }

    public static class ConfidenceLevels {
        public int size;
        /**
         * A raw List that getLevels returns directly, so callers fill it in place with Level
         * objects.
         */
        public List levels = new ArrayList();

        public List getLevels() {
            return this.levels;
        }

        /**
         * Maps the score range minScore to maxScore to the number in level; the constructor takes
         * maxScore before minScore, so argument order matters.
         */
        public static class Level {
            public int maxScore;
            public int minScore;
            public int level;

            public Level(int maxScore, int minScore, int level) {
                this.maxScore = maxScore;
                this.minScore = minScore;
                this.level = level;
            }
        }
    }

    public static class Score {
        public int score;
    }

    /** Scores for a yes / no / unknown answer. */
    public static class Choice {
        public Score yes = new Score();
        public Score no = new Score();
        public Score none = new Score();
    }

    public static class ConfigParams {
        public Choice whiteList = new Choice();
        public Choice blackList = new Choice();
        public ClientHistory clientHistory = new ClientHistory();
        public LocationInfo locationInfo = new LocationInfo();
    }

    public static class ClientHistory {
        public ConnectionHistory connectionHistory = new ConnectionHistory();
    }

    /**
     * One score for each kind of past-connection outcome, each defaulting to zero until set.
     */
    public static class ConnectionHistory {
        public int positiveScore;
        public int negativeScore;
        public int unknownScore;
        public int pfpScore;
        public int noneScore;
    }

    public static class LocationInfo {
        public Choice networkAvailable = new Choice();
    }
}
