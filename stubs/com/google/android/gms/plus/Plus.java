/*
 * Stand-in for Google+ of Google Play services: the current person and account name come from the
 * account that the client connected with.
 */
package com.google.android.gms.plus;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

public class Plus {
	public static final Object API = new Object();
	public static final String SCOPE_PLUS_LOGIN = "https://www.googleapis.com/auth/plus.login";
	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	public static class PlusOptions {
		public static Builder builder() {
			return new Builder();
		}

		public static class Builder {
			public PlusOptions build() {
				return new PlusOptions();
			}
		}
	}

	public static class People {
		public Person getCurrentPerson(GoogleApiClient client) {
			Account account = client.getAccount();
			return account == null ? null : new Person(account.name);
		}
	}

	public static class Accounts {
		public String getAccountName(GoogleApiClient client) {
			Account account = client.getAccount();
			return account == null ? null : account.name;
		}
	}
}
