/*
 * Stand-in for a Google+ person, made from the signed-in account's name (an e-mail address).
 */
package com.google.android.gms.plus.model.people;

import java.util.Locale;

public class Person {
	private final String accountName;

	public Person(String accountName) {
		this.accountName = accountName;
	}

	public String getId() {
		return accountName;
	}

	/** The part of the address before '@'. */
	public String getDisplayName() {
		return accountName.split("@")[0];
	}

	public String getName() {
		return getDisplayName();
	}

	public String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
}
