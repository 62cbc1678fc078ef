/*
 * Bottom sheet that lists the app's configured menu. When its view is created, it reads the menu
 * list from the shared configuration and, if the list has entries, shows it as a vertical list
 * with dividers driven by MainMenuAdapter. The adapter receives the host activity so a tap can
 * swap fragments or start activities.
 */
package com.belnotra.androidhurricanesapp.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.belnotra.androidhurricanesapp.R;
import com.belnotra.androidhurricanesapp.common.HurricanesConfiguration;
import com.belnotra.androidhurricanesapp.common.MENU;

import java.util.List;

public class MoreFragment extends BottomSheetDialogFragment {

    /**
     * Plain factory; the sheet takes no arguments.
     */
    public static MoreFragment newInstance() {
        return new MoreFragment();
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.more_fragment, container, false);
        RecyclerView recyclerView=view.findViewById(R.id.menuRecyclerView);
        HurricanesConfiguration configManager = HurricanesConfiguration.getInstance();
        List<MENU> menuItems = configManager.getMenu();

        // A null or empty menu leaves the list with no adapter or layout manager, so the sheet
        // shows only its empty layout.
        if (menuItems != null && menuItems.size() > 0) {
            MainMenuAdapter menuAdapter=new MainMenuAdapter(requireActivity(),menuItems);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
            recyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
            recyclerView.setAdapter(menuAdapter);
        }
        return view;
    }
}
