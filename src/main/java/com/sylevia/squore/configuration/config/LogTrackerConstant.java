package com.sylevia.squore.configuration.config;

public class LogTrackerConstant {

    /**
     * Sent at the begin of each project log taken into account by the log-tracker
     */
    public static final String LOG_TRACKER_NAME = "[log-tracker]";

    /**
     * Sent each time a new step is started on the log-tracker (the value change for each new step in the structure)
     */
    public static final String LOG_TRACKER_NEW_PHASE = "[nbTicks]";    
    
    /**
     * Unlike the two markers above, this value has no square brackets.
     */
    public static final String SQUAN_PROCESSING_FILE = "Processing";
}
