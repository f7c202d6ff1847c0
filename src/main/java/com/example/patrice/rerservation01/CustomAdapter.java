/*
 * Feeds the catalogue ListView with one row per game, and narrows the games shown by a
 * case-insensitive substring of the name. The constructor keeps the caller's list as the displayed
 * list and takes a private copy as the full catalogue. getCount, getItem and getView read only the
 * displayed list. The filter always searches the copy, then rewrites the displayed list in place
 * and asks the view to redraw.
 */
package com.example.patrice.rerservation01;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

// Liste des jeux du catalogue (retrait_01), filtree par le nom
public class CustomAdapter extends BaseAdapter implements Filterable {
    private Context context;
    /**
     * Displayed list, the same object the caller passed in, so clearing and refilling it here also
     * changes what the caller sees.
     */
    private ArrayList<Listview_games> liste_jeux;
    /**
     * Snapshot of the full catalogue taken at construction. Every filter pass starts from it, so a
     * query "CAR" that leaves one game, followed by an empty query, brings every game back. Games
     * added to the caller's list later are not in it.
     */
    private ArrayList<Listview_games> liste_complete;

    public CustomAdapter(Context context, ArrayList<Listview_games> liste_jeux) {
        this.context = context;
        this.liste_jeux = liste_jeux;
        this.liste_complete = new ArrayList<Listview_games>(liste_jeux);
    }

    @Override
    public int getCount() { return liste_jeux.size(); }

    @Override
    public Object getItem(int position) { return liste_jeux.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the ListView offers one, and inflates a new one only
        // otherwise.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_adapter_row, parent, false);
        }
        Listview_games jeu = liste_jeux.get(position);

        // Every field is set on every call, including an empty borrower, because a recycled row
        // still holds the previous game's values. The borrower is shown only when the status is
        // exactly "retrait".
        ImageLoader.getInstance().displayImage(jeu.getImage(), (ImageView) convertView.findViewById(R.id.iv_image));
        ((TextView) convertView.findViewById(R.id.tv_nom)).setText(jeu.getNom());
        ((TextView) convertView.findViewById(R.id.tv_statut)).setText(jeu.getStatut());
        ((TextView) convertView.findViewById(R.id.tv_emprunteur)).setText(
                jeu.getStatut().equals("retrait") ? jeu.getEmprunteur() : "");
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null query becomes "", which every name contains, so it shows the whole
                // catalogue. Both sides are lowercased with Locale.ROOT so matching does not
                // depend on the device language, e.g. "CAR" becomes "car" and matches
                // "Carcassonne".
                String texte = constraint == null ? "" : constraint.toString().toLowerCase(Locale.ROOT);
                ArrayList<Listview_games> resultat = new ArrayList<Listview_games>();
                // Runs on the Filter's worker thread and reads only liste_complete, never the
                // displayed list.
                for (Listview_games jeu : liste_complete) {
                    if (jeu.getNom().toLowerCase(Locale.ROOT).contains(texte)) resultat.add(jeu);
                }
                FilterResults results = new FilterResults();
                results.values = resultat;
                results.count = resultat.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // la liste de retrait_01 elle-meme, lue par son onItemClick
                liste_jeux.clear();
                // Clears and refills the list rather than replacing the reference, so the caller's
                // list object holds the filtered games. A click at position N then names the Nth
                // game shown.
                liste_jeux.addAll((ArrayList<Listview_games>) results.values);
                notifyDataSetChanged();
            }
        };
    }
}
