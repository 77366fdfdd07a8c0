package br.com.voicetechnology.flexapi;

import java.util.logging.Logger;

/**
 * Stand-in for the CTI client library's entry point (the real library can't be had): its logger.
 */
public class FlexAPI {

    private static final Logger logger = Logger.getLogger("flexapi");

    public static Logger getLogger() {
        return logger;
    }
}
