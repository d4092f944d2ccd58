package com.intuit.logging.config;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.intuit.logging.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Levels is used by the logging library to describe at which levels output should be generated.
 * This class provides getters and setters for configuring which levels are gonna be logged out.
 *
 */
public class Levels {

    /**
     * Stored as a string so JSON can give any case; the getters convert it to LogLevel when read.
     */
    @JsonProperty("atLevelAndHigher")
    private String atLevelAndHigher;

    @JsonProperty("atLevelsOnly")
    private List<String> atLevelsOnly;

    /**
     * Default constructor.
     */
    @SuppressWarnings("unused")
    public Levels() {

    }

    /**
     * Constructor to initialize the levels to output logs for
     * @param atLevelAndHigher defines which logLevel, and all higher, should be logged by the logger
     */
    @SuppressWarnings("unused")
    public Levels(LogLevel atLevelAndHigher){
        // Only one of the two modes is set by each constructor.
        this.atLevelAndHigher = atLevelAndHigher.toString();
    }

    /**
     * Constructor to initialize the levels to output logs for
     * @param atLevelsOnly defines the specific logLevels the logger should log at
     */
    @SuppressWarnings("unused")
    public Levels(List<LogLevel> atLevelsOnly){
        List<String> levels = new ArrayList<String>();
        for(LogLevel level : atLevelsOnly){
            levels.add(level.toString());
        }
        this.atLevelsOnly = levels;
    }

    public LogLevel getAtLevelAndHigher() {
        if(atLevelAndHigher == null){
            return null;
        } else {
            // Upper-cases before valueOf, so "warn" works, but an unknown name throws
            // IllegalArgumentException when read, not when set.
            return LogLevel.valueOf(atLevelAndHigher.toUpperCase());
        }
    }

    /**
     * Sets which log level to log at and above
     * @param atLevelAndHigher this level and all errors above it will be logged
     */
    @SuppressWarnings("unused")
    public void setAtLevelsAndHigher(LogLevel atLevelAndHigher) {
        // Null clears only this field and leaves atLevelsOnly unchanged; a non-null value switches
        // modes and clears the list.
        if(atLevelAndHigher == null){
            this.atLevelAndHigher = null;
        } else {
            this.atLevelsOnly = null;
            this.atLevelAndHigher = atLevelAndHigher.toString();
        }
    }

    /**
     * Sets which log level to log at and above
     * @param atLevelAndHigher this level and all errors above it will be logged
     */
    @SuppressWarnings("unused")
    public void setAtLevelsAndHigher(String atLevelAndHigher) {
        // The string is stored without checking it, so a bad name only fails later in
        // getAtLevelAndHigher.
        this.atLevelsOnly = null; //Reset the levels only list
        this.atLevelAndHigher = atLevelAndHigher;
    }

    /**
     * @return The List of LogLevels that the SDK will log at
     */
    public List<LogLevel> getAtLevelsOnly() {
        if(atLevelsOnly == null){
            return null;
        }
        List<LogLevel> levels = new ArrayList<LogLevel>();
        for(String level : atLevelsOnly){
            // Each entry is upper-cased and converted on every call, so the caller gets a new list
            // each time.
            levels.add(LogLevel.valueOf(level.toUpperCase()));
        }
        return levels;
    }

    /**
     * Sets which log levels to log at
     * @param atLevelsOnly The LogLevels in List format that the SDK should log at
     */
    @SuppressWarnings("unused")
    public void setAtLevelsOnly(List<?> atLevelsOnly) {
        if(atLevelsOnly == null){
            this.atLevelsOnly = null;
        } else {
            // Any non-null list clears atLevelAndHigher, even when the list is empty or its type
            // is not recognized.
            this.atLevelAndHigher = null; //Reset the levels and higher string
            List<String> levels = new ArrayList<String>();
            // The element type is judged from the first element alone. An empty list, or one that
            // starts with some other type, leaves atLevelsOnly unchanged while atLevelAndHigher
            // has already been cleared.
            if((atLevelsOnly.size() > 0) && (atLevelsOnly.get(0) instanceof String)){
                for(String levelStr : (List<String>) atLevelsOnly){
                    levels.add(levelStr);
                }
                this.atLevelsOnly = levels;
            } else if ((atLevelsOnly.size() > 0) && (atLevelsOnly.get(0) instanceof LogLevel)){
                for(LogLevel level : (List<LogLevel>) atLevelsOnly) {
                    levels.add(level.toString());
                }
                this.atLevelsOnly = levels;
            }
        }
    }
}
