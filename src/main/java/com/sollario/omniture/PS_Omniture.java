package com.sollario.omniture;

/**
 * Stand-in for the Omniture (Adobe) analytics service. The app only holds
 * one (PS_Application.getOmniture); nothing is handed to it, so it has nothing to log.
 */
public class PS_Omniture {
}
