/*
 * Serializable attributes of one publication, copied as strings from its XML element. Absent
 * attributes end up as empty strings.
 */
package com.sollario.android.reader.framework.xml.appsettings;

import java.io.Serializable;

/**
 * One <publication> of the app settings.
 */
public class PS_PublicationSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	public String GUID, name, usesPayments, psintegration;
}
