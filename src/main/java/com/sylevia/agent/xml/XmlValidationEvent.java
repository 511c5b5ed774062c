/*
 * Logs each field of a JAXB validation event at debug level: severity, message, linked exception,
 * and the locator's line, column, offset, object, node and URL.
 */
package com.sylevia.agent.xml;

import com.sylevia.agent.Logger;

import jakarta.xml.bind.ValidationEvent;
import jakarta.xml.bind.ValidationEventHandler;

public class XmlValidationEvent implements ValidationEventHandler {

    @Override
    public boolean handleEvent(ValidationEvent event) {
        Logger.debug("SEVERITY:  " + event.getSeverity());
        Logger.debug("MESSAGE:  " + event.getMessage());
        Logger.debug("LINKED EXCEPTION:  " + event.getLinkedException());
        Logger.debug("LOCATOR");
        Logger.debug("    LINE NUMBER:  " + event.getLocator().getLineNumber());
        Logger.debug("    COLUMN NUMBER:  " + event.getLocator().getColumnNumber());
        Logger.debug("    OFFSET:  " + event.getLocator().getOffset());
        Logger.debug("    OBJECT:  " + event.getLocator().getObject());
        Logger.debug("    NODE:  " + event.getLocator().getNode());
        Logger.debug("    URL:  " + event.getLocator().getURL());
        // Returning true tells JAXB to carry on after this event instead of aborting, so
        // validation problems are logged but never stop processing.
        return true;
    }
}
