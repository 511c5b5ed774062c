package com.sylevia.agent.synchronisation;

/**
 * Whether the running agent is the one the server holds.
 */
public enum SyncStatus {
    SYNC,
    OUTDATED
}
