/*
 * Inflates the home layout and copies the current theme name from the application-wide
 * GlobalVariable into a field when the view is built.
 */
package store.linetheme.editor;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HomeFragment extends Fragment {
	
	GlobalVariable globalVariable;
	String themeName;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.home_fragment, container, false);

		
		// This cast throws ClassCastException unless the app's Application class is
		// GlobalVariable.
		globalVariable = (GlobalVariable) getActivity().getApplicationContext();
		themeName = globalVariable.getThemeName();

		return view;
	}

	
}
