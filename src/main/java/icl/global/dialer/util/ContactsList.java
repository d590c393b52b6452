/*
 * Lazily created shared holder for one list of contact rows, each a string-to-string map, plus one
 * contact name; callers fill it through addContacts and setContactName, and a screen later reads
 * both back.
 */
package icl.global.dialer.util;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsList 
{
	 
	private static ContactsList contactsList;
	 
	 private ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
	 
	 private String contactName;
	
	 private ContactsList()
	{
	}
	 
	 public static ContactsList getInstance()
	 {
		 if(contactsList == null)
		 {
			 contactsList = new ContactsList(); 
		 }
		 return contactsList; 
	 }

	 /**
	  * Returns the field itself, so changes made through the returned list show in the singleton.
	  */
	 public ArrayList<HashMap<String, String>> getContacts()
	{
		return contacts;
	}

	public void addContacts(HashMap<String, String> contact)
	{
		this.contacts.add(contact);
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	
	

}
