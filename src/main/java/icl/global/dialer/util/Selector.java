/*
 * Full-screen activity without a title bar that lists the contact rows held in the ContactsList
 * singleton under its stored contact name, and hands the tapped row's number back to the starting
 * activity as the "result" extra before closing.
 */
package icl.global.dialer.util;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import icl.global.dialer.R;

public class Selector extends Activity {
	
	SimpleAdapter adapter;
	ListView contacts;
	TextView name;
	SharedPreferences settings;
	
	ContactsList contactsList;
	
	String number;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, so this call stays above it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The singleton has to hold the rows and the name already, because this screen only reads
		// them.
		contactsList = ContactsList.getInstance();
		
		int flag =WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, flag);
		this.settings = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		setContentView(R.layout.contlist);
		
		contacts = (ListView) findViewById(R.id.contects);
		
		name = (TextView) findViewById(R.id.name);
		name.setText(contactsList.getContactName());
		
		// Each map's "type" and "contact" values fill the R.id.type and R.id.cont views of one
		// row; a map without one of those keys leaves that view showing empty text.
		adapter = new SimpleAdapter(this, contactsList.getContacts(), R.layout.contactslst, new String[] { "type", "contact"},new int[] { R.id.type, R.id.cont});
		contacts.setAdapter(adapter);
		registerForContextMenu(contacts);
		
		// Return the tapped number to the caller and close the list
		contacts.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The number comes from the text in the tapped row's view, not from the adapter's
				// map, so it is exactly what that row shows.
				TextView tx = (TextView) itemView.findViewById(R.id.cont);
				
				Intent it =new Intent();
				it.putExtra("result", tx.getText().toString());
				setResult(RESULT_OK,it);
				finish(); 
				
			}
		
		});	

	}
	
	
}
