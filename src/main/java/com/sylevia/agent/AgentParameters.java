package com.sylevia.agent;

/**
 * List parameters to override agent parameters configuration.
 */
public final class AgentParameters {

	// Long name for the credentials identifier.
	public final static String SAVE_CRED_ID_ARG = "save-credentials";
	// Short name for the credentials identifier.
	public final static String SAVE_CRED_ID_ARG_SHORT = "s";
	// Description for the credentials identifier.
	public final static String SAVE_CRED_ID_ARG_DESC = "To save the user credentials.\n If no user is specified, the current user of the OS is used.";

    // Long name for the workspace identifier.
    public final static String WORKSPACE_ARG = "workspace";
    // Short name for the workspace identifier.
    public final static String WORKSPACE_ARG_SHORT = "w";
    // Description for the workspace identifier.
    public final static String WORKSPACE_ARG_DESC = "To specify the agent directory where all necessary files and \n resources will be downloaded.\n Default directory is where agent is located.";
	
	// Long name for the config file identifier.
	public final static String CONFIG_ID_ARG = "config";
	// Short name for the config file identifier.
	public static final String CONFIG_ID_ARG_SHORT = "c";
	// Description for the config file identifier.
	public final static String CONFIG_ID_ARG_DESC = "To use a specific configuration file, config.xml.";

	// Long name for the force identifier.
	public final static String FORCE_ID_ARG = "force";
	// Short name for the force identifier.
	public final static String FORCE_ID_ARG_SHORT = "f";
	// Description for the force identifier.
	public final static String FORCE_ID_ARG_DESC = "To force configuration files and resources refresh.";

	// Long name for the debug identifier.
	public final static String DEBUG_ID_ARG = "debug";
	// Short name for the debug identifier.
	public final static String DEBUG_ID_ARG_SHORT = "x";
	// Description for the debug identifier.
	public final static String DEBUG_ID_ARG_DESC = "To display debug information.";
	
    // Command line argument start char -
    public static final String DASH = "-";
    
    // Command line argument start char --
    public static final String DOUBLE_DASH = "--";

	// Long name for the post option identifier
	public final static String POST_UPDATE = "post-option";
    
    private AgentParameters() {
        // constants holder, not to be instantiated
    }
    
    /**
     * Prepend parameter with one dash '-'
     * @param sourceName the string parameter
     */
    public static String dash(String sourceName) {
        // Prefixes a single dash, e.g. dash(CONFIG_ID_ARG_SHORT) gives "-c". A null name gives
        // "-null" by string concatenation.
        return DASH + sourceName;
    }
    
    /**
     * Prepend parameter with double dashes '--'
     * @param sourceName the string parameter
     */
    public static String dash2(String sourceName) {
        // Prefixes two dashes, e.g. dash2(FORCE_ID_ARG) gives "--force". Use it with the long
        // names, and dash with the short ones.
        return DOUBLE_DASH + sourceName;
    }
}
