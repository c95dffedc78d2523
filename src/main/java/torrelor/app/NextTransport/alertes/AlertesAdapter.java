/*
 * Renders each Alerte as an alerte_row view whose text is the alert's objet, with everything
 * before the first colon in bold. getItem reads the list handed to the constructor, which Alertes
 * fills through the adapter's add and clear. Alerts with num other than 0 get a hidden text view;
 * Alertes only creates alerts with num 0.
 */
package torrelor.app.NextTransport.alertes;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import torrelor.app.NextTransport.R;

public class AlertesAdapter extends ArrayAdapter<Alerte> {
	
       List<Alerte> alerteListe;

       public AlertesAdapter(Context context, int textViewResourceId, 
               List<Alerte> objects) {
               super(context, textViewResourceId, objects);
               // Kept so getItem can index the same list that add and clear modify.
               alerteListe = objects;
       }

       @Override
       public Alerte getItem(int position)
       {
               return alerteListe.get(position);
       }

       @Override
       public View getView(int position, View convertView, ViewGroup parent) 
       {
               View v = convertView;

               // test de preparation de la vue de la ligne alerte
               if (v == null) {
                       LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                       v = vi.inflate(R.layout.alerte_row, null);
               }

               // recherche des elements d'une alerte
               Alerte alerte = getItem(position);

               // presence d'une alerte
               if (alerte != null) {
                      // on stocke le nom des Alertes
                      TextView tt =
                             (TextView)v.findViewById(R.id.textAlertesRow);
                      // gestion du style (objet niveau 0)
                      if (alerte.getNum() == 0)
                      {
                    	  // passage en gras
                          SpannableString ss = new SpannableString(alerte.getObjet());
                    	  // The span ends at the first ':' or at the text length when there is
                    	  // none, and the end is exclusive. For "\nLigne 3: travaux\n" the colon
                    	  // is at 8, so characters 0 to 7 ("\nLigne 3") are bold.
                    	  ss.setSpan(new StyleSpan(Typeface.BOLD), 0 , alerte.getObjetLigneTitleLength(), 0);
                          tt.setText(ss);
                          tt.setVisibility(View.VISIBLE);
                      }
                      else
                      {
                          // Hides the text entirely instead of showing it without bold.
                          tt.setVisibility(View.GONE);
                      }
               }

               return v;
       }
}
