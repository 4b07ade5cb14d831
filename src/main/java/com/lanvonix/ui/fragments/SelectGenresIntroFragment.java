/*
 * Builds a genre picker from an id-to-name map that arrives in the fragment arguments, using one
 * checkbox per map entry. newInstance stores the map, onCreate reads it back, and onViewCreated
 * adds the checkboxes to the llGenres layout. Each checkbox click flips a flag in a shared per-id
 * state map and shows that whole map in a toast.
 */
package com.lanvonix.ui.fragments;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lanvonix.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class SelectGenresIntroFragment extends Fragment {

    /**
     * Map key becomes the checkbox view id and the value its label; stays null if no arguments
     * were set.
     */
    private HashMap<Integer, String> genresArg;
    private LinearLayout llGenres;
    private CheckBox ckGenre;
    /**
     * Toggle state per checkbox id; an id has no entry until its first click.
     */
    private SparseArray<Boolean> selectedGenres;

    public static SelectGenresIntroFragment newInstance(HashMap<Integer, String> genres) {
        SelectGenresIntroFragment fragment = new SelectGenresIntroFragment();
        Bundle args = new Bundle();
        // This key must match the one onCreate reads, or genresArg stays null and no checkboxes
        // appear.
        args.putSerializable("com.lanvonix.FRAGMENT_ARGUMENT_INTRO_GENRES", genres);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            genresArg = (HashMap<Integer, String>) getArguments().getSerializable("com.lanvonix.FRAGMENT_ARGUMENT_INTRO_GENRES");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_genres_intro, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        llGenres = view.findViewById(R.id.llGenres);

        if (isAdded() && genresArg != null) {
            Set set = genresArg.entrySet();
            // Created only here, before any listener exists, so every click handler finds it
            // non-null.
            selectedGenres = new SparseArray<>();

            for (Iterator i = set.iterator(); i.hasNext(); ) {
                Map.Entry me = (Map.Entry) i.next();
                try {
                    // create checkbox
                    ckGenre = new CheckBox(getActivity());
                    // The key's text is parsed, so key 7 gives view id 7; a parse failure skips
                    // just that genre and is logged below.
                    ckGenre.setId(Integer.parseInt(me.getKey().toString()));
                    ckGenre.setText(me.getValue().toString());
                    ckGenre.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    ckGenre.setTextColor(getResources().getColor(android.R.color.white));
                    // The listener captures this checkbox, so each handler reads its own id.
                    ckGenre.setOnClickListener(genreCheckboxClickListener(ckGenre));
                    llGenres.addView(ckGenre);
                } catch (Exception e) {
                    Timber.e(e, null);
                }
            }
        }
    }

    private View.OnClickListener genreCheckboxClickListener(final CheckBox checkBox) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean defaultValue = false;
                // A missing entry counts as false, so the first click stores true and the second
                // stores false.
                if (selectedGenres.get(checkBox.getId(), null) != null) {
                    defaultValue =  selectedGenres.get(checkBox.getId());
                }
                boolean newValue = !defaultValue;
                selectedGenres.put(checkBox.getId(), newValue);
                Toast.makeText(getActivity(), selectedGenres.toString(), Toast.LENGTH_SHORT).show();
            }
        };
    }

}
