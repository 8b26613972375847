/*
 * Shows a fixed list of motion entries in a ListView. When an entry is picked, by tapping a row or
 * with the previous, next and repeat buttons, it builds a scenario command from that entry's value
 * and applies it to the connection supplied by the host activity. The host must implement
 * BtServiceProvider: onAttach stores it, onDetach clears it, and every send path checks it for
 * null first, so nothing is sent while detached. currentPosition is the shared state; row taps and
 * button presses both go through selectMotion, which updates it, highlights the row and then
 * sends. Between onStart and onStop a broadcast receiver also accepts "start_scenario" intents and
 * applies a Command built from each one to the same connection, independent of the list selection.
 */
package jp.co.welrirel.android.rb.devmotion_sp.motion;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.co.welrirel.android.rb.devmotion_sp.R;
import jp.co.welrirel.android.rb.devmotion_sp.command.Command;
import jp.co.welrirel.android.rb.devmotion_sp.command.ScenarioCommand;
import jp.co.welrirel.android.rb.devmotion_sp.bluetooth.BtServiceProvider;

/**
 * Fragment holding the motion list, its navigation buttons and the broadcast receiver. Its fields
 * last as long as the fragment instance, so currentPosition survives a destroyed and recreated
 * view, while the view references are reassigned in each onCreateView.
 */
public class MotionListFragment extends Fragment {
    /**
     * Set from the "param1" argument in onCreate; stays null when the fragment has no arguments
     * bundle or the bundle lacks that key.
     */
    private String firstParam;
    /**
     * Set from the "param2" argument in the same way, and likewise null when the argument is
     * absent.
     */
    private String secondParam;
    /**
     * Host activity cast in onAttach and reset to null in onDetach. The null checks in
     * selectMotion and in the receiver rely on this reset to turn every send into a no-op while
     * the fragment is detached.
     */
    private BtServiceProvider serviceProvider;
    /**
     * Rebuilt in every onCreateView. Its item indexes are the positions stored in currentPosition
     * and used by the prev/next arithmetic.
     */
    private ItemAdapter motionAdapter;
    /**
     * Kept as a field so the button listener can scroll the list to the row it just chose.
     */
    private ListView motionListView;
    /**
     * Adapter index of the last selected motion. It starts at 0, so the buttons work before any
     * row is tapped: next targets index 1 and repeat resends index 0. It changes only inside
     * selectMotion, and only when a provider is attached and the adapter returns an item. A tap
     * made while detached therefore leaves it unchanged.
     */
    private int currentPosition = 0;
    /**
     * The three buttons share one click listener, which tells them apart by view id.
     */
    private Button prevButton;
    private Button nextButton;
    private Button repeatButton;

    /**
     * Builds the fixed catalog of 255 entries, added in ascending label order from "7f000001" to
     * "7f0000ff". Each entry's value is the shared package-style prefix followed by its own label.
     * The first entry ends up at adapter position 0 and the last at 254, because onCreateView
     * copies them in this order. Adding, removing or reordering entries here changes which motion
     * each row and each prev/next step reaches. A new list is built on every call.
     */
    private List<SelectableItem> createMotionList() {
        List<SelectableItem> list = new ArrayList<SelectableItem>();
        list.add(new SelectableItem("7f000001", "jp.co.welrirel.android.rb.devmotion_accost_7f000001"));
        list.add(new SelectableItem("7f000002", "jp.co.welrirel.android.rb.devmotion_accost_7f000002"));
        list.add(new SelectableItem("7f000003", "jp.co.welrirel.android.rb.devmotion_accost_7f000003"));
        list.add(new SelectableItem("7f000004", "jp.co.welrirel.android.rb.devmotion_accost_7f000004"));
        list.add(new SelectableItem("7f000005", "jp.co.welrirel.android.rb.devmotion_accost_7f000005"));
        list.add(new SelectableItem("7f000006", "jp.co.welrirel.android.rb.devmotion_accost_7f000006"));
        list.add(new SelectableItem("7f000007", "jp.co.welrirel.android.rb.devmotion_accost_7f000007"));
        list.add(new SelectableItem("7f000008", "jp.co.welrirel.android.rb.devmotion_accost_7f000008"));
        list.add(new SelectableItem("7f000009", "jp.co.welrirel.android.rb.devmotion_accost_7f000009"));
        list.add(new SelectableItem("7f00000a", "jp.co.welrirel.android.rb.devmotion_accost_7f00000a"));
        list.add(new SelectableItem("7f00000b", "jp.co.welrirel.android.rb.devmotion_accost_7f00000b"));
        list.add(new SelectableItem("7f00000c", "jp.co.welrirel.android.rb.devmotion_accost_7f00000c"));
        list.add(new SelectableItem("7f00000d", "jp.co.welrirel.android.rb.devmotion_accost_7f00000d"));
        list.add(new SelectableItem("7f00000e", "jp.co.welrirel.android.rb.devmotion_accost_7f00000e"));
        list.add(new SelectableItem("7f00000f", "jp.co.welrirel.android.rb.devmotion_accost_7f00000f"));
        list.add(new SelectableItem("7f000010", "jp.co.welrirel.android.rb.devmotion_accost_7f000010"));
        list.add(new SelectableItem("7f000011", "jp.co.welrirel.android.rb.devmotion_accost_7f000011"));
        list.add(new SelectableItem("7f000012", "jp.co.welrirel.android.rb.devmotion_accost_7f000012"));
        list.add(new SelectableItem("7f000013", "jp.co.welrirel.android.rb.devmotion_accost_7f000013"));
        list.add(new SelectableItem("7f000014", "jp.co.welrirel.android.rb.devmotion_accost_7f000014"));
        list.add(new SelectableItem("7f000015", "jp.co.welrirel.android.rb.devmotion_accost_7f000015"));
        list.add(new SelectableItem("7f000016", "jp.co.welrirel.android.rb.devmotion_accost_7f000016"));
        list.add(new SelectableItem("7f000017", "jp.co.welrirel.android.rb.devmotion_accost_7f000017"));
        list.add(new SelectableItem("7f000018", "jp.co.welrirel.android.rb.devmotion_accost_7f000018"));
        list.add(new SelectableItem("7f000019", "jp.co.welrirel.android.rb.devmotion_accost_7f000019"));
        list.add(new SelectableItem("7f00001a", "jp.co.welrirel.android.rb.devmotion_accost_7f00001a"));
        list.add(new SelectableItem("7f00001b", "jp.co.welrirel.android.rb.devmotion_accost_7f00001b"));
        list.add(new SelectableItem("7f00001c", "jp.co.welrirel.android.rb.devmotion_accost_7f00001c"));
        list.add(new SelectableItem("7f00001d", "jp.co.welrirel.android.rb.devmotion_accost_7f00001d"));
        list.add(new SelectableItem("7f00001e", "jp.co.welrirel.android.rb.devmotion_accost_7f00001e"));
        list.add(new SelectableItem("7f00001f", "jp.co.welrirel.android.rb.devmotion_accost_7f00001f"));
        list.add(new SelectableItem("7f000020", "jp.co.welrirel.android.rb.devmotion_accost_7f000020"));
        list.add(new SelectableItem("7f000021", "jp.co.welrirel.android.rb.devmotion_accost_7f000021"));
        list.add(new SelectableItem("7f000022", "jp.co.welrirel.android.rb.devmotion_accost_7f000022"));
        list.add(new SelectableItem("7f000023", "jp.co.welrirel.android.rb.devmotion_accost_7f000023"));
        list.add(new SelectableItem("7f000024", "jp.co.welrirel.android.rb.devmotion_accost_7f000024"));
        list.add(new SelectableItem("7f000025", "jp.co.welrirel.android.rb.devmotion_accost_7f000025"));
        list.add(new SelectableItem("7f000026", "jp.co.welrirel.android.rb.devmotion_accost_7f000026"));
        list.add(new SelectableItem("7f000027", "jp.co.welrirel.android.rb.devmotion_accost_7f000027"));
        list.add(new SelectableItem("7f000028", "jp.co.welrirel.android.rb.devmotion_accost_7f000028"));
        list.add(new SelectableItem("7f000029", "jp.co.welrirel.android.rb.devmotion_accost_7f000029"));
        list.add(new SelectableItem("7f00002a", "jp.co.welrirel.android.rb.devmotion_accost_7f00002a"));
        list.add(new SelectableItem("7f00002b", "jp.co.welrirel.android.rb.devmotion_accost_7f00002b"));
        list.add(new SelectableItem("7f00002c", "jp.co.welrirel.android.rb.devmotion_accost_7f00002c"));
        list.add(new SelectableItem("7f00002d", "jp.co.welrirel.android.rb.devmotion_accost_7f00002d"));
        list.add(new SelectableItem("7f00002e", "jp.co.welrirel.android.rb.devmotion_accost_7f00002e"));
        list.add(new SelectableItem("7f00002f", "jp.co.welrirel.android.rb.devmotion_accost_7f00002f"));
        list.add(new SelectableItem("7f000030", "jp.co.welrirel.android.rb.devmotion_accost_7f000030"));
        list.add(new SelectableItem("7f000031", "jp.co.welrirel.android.rb.devmotion_accost_7f000031"));
        list.add(new SelectableItem("7f000032", "jp.co.welrirel.android.rb.devmotion_accost_7f000032"));
        list.add(new SelectableItem("7f000033", "jp.co.welrirel.android.rb.devmotion_accost_7f000033"));
        list.add(new SelectableItem("7f000034", "jp.co.welrirel.android.rb.devmotion_accost_7f000034"));
        list.add(new SelectableItem("7f000035", "jp.co.welrirel.android.rb.devmotion_accost_7f000035"));
        list.add(new SelectableItem("7f000036", "jp.co.welrirel.android.rb.devmotion_accost_7f000036"));
        list.add(new SelectableItem("7f000037", "jp.co.welrirel.android.rb.devmotion_accost_7f000037"));
        list.add(new SelectableItem("7f000038", "jp.co.welrirel.android.rb.devmotion_accost_7f000038"));
        list.add(new SelectableItem("7f000039", "jp.co.welrirel.android.rb.devmotion_accost_7f000039"));
        list.add(new SelectableItem("7f00003a", "jp.co.welrirel.android.rb.devmotion_accost_7f00003a"));
        list.add(new SelectableItem("7f00003b", "jp.co.welrirel.android.rb.devmotion_accost_7f00003b"));
        list.add(new SelectableItem("7f00003c", "jp.co.welrirel.android.rb.devmotion_accost_7f00003c"));
        list.add(new SelectableItem("7f00003d", "jp.co.welrirel.android.rb.devmotion_accost_7f00003d"));
        list.add(new SelectableItem("7f00003e", "jp.co.welrirel.android.rb.devmotion_accost_7f00003e"));
        list.add(new SelectableItem("7f00003f", "jp.co.welrirel.android.rb.devmotion_accost_7f00003f"));
        list.add(new SelectableItem("7f000040", "jp.co.welrirel.android.rb.devmotion_accost_7f000040"));
        list.add(new SelectableItem("7f000041", "jp.co.welrirel.android.rb.devmotion_accost_7f000041"));
        list.add(new SelectableItem("7f000042", "jp.co.welrirel.android.rb.devmotion_accost_7f000042"));
        list.add(new SelectableItem("7f000043", "jp.co.welrirel.android.rb.devmotion_accost_7f000043"));
        list.add(new SelectableItem("7f000044", "jp.co.welrirel.android.rb.devmotion_accost_7f000044"));
        list.add(new SelectableItem("7f000045", "jp.co.welrirel.android.rb.devmotion_accost_7f000045"));
        list.add(new SelectableItem("7f000046", "jp.co.welrirel.android.rb.devmotion_accost_7f000046"));
        list.add(new SelectableItem("7f000047", "jp.co.welrirel.android.rb.devmotion_accost_7f000047"));
        list.add(new SelectableItem("7f000048", "jp.co.welrirel.android.rb.devmotion_accost_7f000048"));
        list.add(new SelectableItem("7f000049", "jp.co.welrirel.android.rb.devmotion_accost_7f000049"));
        list.add(new SelectableItem("7f00004a", "jp.co.welrirel.android.rb.devmotion_accost_7f00004a"));
        list.add(new SelectableItem("7f00004b", "jp.co.welrirel.android.rb.devmotion_accost_7f00004b"));
        list.add(new SelectableItem("7f00004c", "jp.co.welrirel.android.rb.devmotion_accost_7f00004c"));
        list.add(new SelectableItem("7f00004d", "jp.co.welrirel.android.rb.devmotion_accost_7f00004d"));
        list.add(new SelectableItem("7f00004e", "jp.co.welrirel.android.rb.devmotion_accost_7f00004e"));
        list.add(new SelectableItem("7f00004f", "jp.co.welrirel.android.rb.devmotion_accost_7f00004f"));
        list.add(new SelectableItem("7f000050", "jp.co.welrirel.android.rb.devmotion_accost_7f000050"));
        list.add(new SelectableItem("7f000051", "jp.co.welrirel.android.rb.devmotion_accost_7f000051"));
        list.add(new SelectableItem("7f000052", "jp.co.welrirel.android.rb.devmotion_accost_7f000052"));
        list.add(new SelectableItem("7f000053", "jp.co.welrirel.android.rb.devmotion_accost_7f000053"));
        list.add(new SelectableItem("7f000054", "jp.co.welrirel.android.rb.devmotion_accost_7f000054"));
        list.add(new SelectableItem("7f000055", "jp.co.welrirel.android.rb.devmotion_accost_7f000055"));
        list.add(new SelectableItem("7f000056", "jp.co.welrirel.android.rb.devmotion_accost_7f000056"));
        list.add(new SelectableItem("7f000057", "jp.co.welrirel.android.rb.devmotion_accost_7f000057"));
        list.add(new SelectableItem("7f000058", "jp.co.welrirel.android.rb.devmotion_accost_7f000058"));
        list.add(new SelectableItem("7f000059", "jp.co.welrirel.android.rb.devmotion_accost_7f000059"));
        list.add(new SelectableItem("7f00005a", "jp.co.welrirel.android.rb.devmotion_accost_7f00005a"));
        list.add(new SelectableItem("7f00005b", "jp.co.welrirel.android.rb.devmotion_accost_7f00005b"));
        list.add(new SelectableItem("7f00005c", "jp.co.welrirel.android.rb.devmotion_accost_7f00005c"));
        list.add(new SelectableItem("7f00005d", "jp.co.welrirel.android.rb.devmotion_accost_7f00005d"));
        list.add(new SelectableItem("7f00005e", "jp.co.welrirel.android.rb.devmotion_accost_7f00005e"));
        list.add(new SelectableItem("7f00005f", "jp.co.welrirel.android.rb.devmotion_accost_7f00005f"));
        list.add(new SelectableItem("7f000060", "jp.co.welrirel.android.rb.devmotion_accost_7f000060"));
        list.add(new SelectableItem("7f000061", "jp.co.welrirel.android.rb.devmotion_accost_7f000061"));
        list.add(new SelectableItem("7f000062", "jp.co.welrirel.android.rb.devmotion_accost_7f000062"));
        list.add(new SelectableItem("7f000063", "jp.co.welrirel.android.rb.devmotion_accost_7f000063"));
        list.add(new SelectableItem("7f000064", "jp.co.welrirel.android.rb.devmotion_accost_7f000064"));
        list.add(new SelectableItem("7f000065", "jp.co.welrirel.android.rb.devmotion_accost_7f000065"));
        list.add(new SelectableItem("7f000066", "jp.co.welrirel.android.rb.devmotion_accost_7f000066"));
        list.add(new SelectableItem("7f000067", "jp.co.welrirel.android.rb.devmotion_accost_7f000067"));
        list.add(new SelectableItem("7f000068", "jp.co.welrirel.android.rb.devmotion_accost_7f000068"));
        list.add(new SelectableItem("7f000069", "jp.co.welrirel.android.rb.devmotion_accost_7f000069"));
        list.add(new SelectableItem("7f00006a", "jp.co.welrirel.android.rb.devmotion_accost_7f00006a"));
        list.add(new SelectableItem("7f00006b", "jp.co.welrirel.android.rb.devmotion_accost_7f00006b"));
        list.add(new SelectableItem("7f00006c", "jp.co.welrirel.android.rb.devmotion_accost_7f00006c"));
        list.add(new SelectableItem("7f00006d", "jp.co.welrirel.android.rb.devmotion_accost_7f00006d"));
        list.add(new SelectableItem("7f00006e", "jp.co.welrirel.android.rb.devmotion_accost_7f00006e"));
        list.add(new SelectableItem("7f00006f", "jp.co.welrirel.android.rb.devmotion_accost_7f00006f"));
        list.add(new SelectableItem("7f000070", "jp.co.welrirel.android.rb.devmotion_accost_7f000070"));
        list.add(new SelectableItem("7f000071", "jp.co.welrirel.android.rb.devmotion_accost_7f000071"));
        list.add(new SelectableItem("7f000072", "jp.co.welrirel.android.rb.devmotion_accost_7f000072"));
        list.add(new SelectableItem("7f000073", "jp.co.welrirel.android.rb.devmotion_accost_7f000073"));
        list.add(new SelectableItem("7f000074", "jp.co.welrirel.android.rb.devmotion_accost_7f000074"));
        list.add(new SelectableItem("7f000075", "jp.co.welrirel.android.rb.devmotion_accost_7f000075"));
        list.add(new SelectableItem("7f000076", "jp.co.welrirel.android.rb.devmotion_accost_7f000076"));
        list.add(new SelectableItem("7f000077", "jp.co.welrirel.android.rb.devmotion_accost_7f000077"));
        list.add(new SelectableItem("7f000078", "jp.co.welrirel.android.rb.devmotion_accost_7f000078"));
        list.add(new SelectableItem("7f000079", "jp.co.welrirel.android.rb.devmotion_accost_7f000079"));
        list.add(new SelectableItem("7f00007a", "jp.co.welrirel.android.rb.devmotion_accost_7f00007a"));
        list.add(new SelectableItem("7f00007b", "jp.co.welrirel.android.rb.devmotion_accost_7f00007b"));
        list.add(new SelectableItem("7f00007c", "jp.co.welrirel.android.rb.devmotion_accost_7f00007c"));
        list.add(new SelectableItem("7f00007d", "jp.co.welrirel.android.rb.devmotion_accost_7f00007d"));
        list.add(new SelectableItem("7f00007e", "jp.co.welrirel.android.rb.devmotion_accost_7f00007e"));
        list.add(new SelectableItem("7f00007f", "jp.co.welrirel.android.rb.devmotion_accost_7f00007f"));
        list.add(new SelectableItem("7f000080", "jp.co.welrirel.android.rb.devmotion_accost_7f000080"));
        list.add(new SelectableItem("7f000081", "jp.co.welrirel.android.rb.devmotion_accost_7f000081"));
        list.add(new SelectableItem("7f000082", "jp.co.welrirel.android.rb.devmotion_accost_7f000082"));
        list.add(new SelectableItem("7f000083", "jp.co.welrirel.android.rb.devmotion_accost_7f000083"));
        list.add(new SelectableItem("7f000084", "jp.co.welrirel.android.rb.devmotion_accost_7f000084"));
        list.add(new SelectableItem("7f000085", "jp.co.welrirel.android.rb.devmotion_accost_7f000085"));
        list.add(new SelectableItem("7f000086", "jp.co.welrirel.android.rb.devmotion_accost_7f000086"));
        list.add(new SelectableItem("7f000087", "jp.co.welrirel.android.rb.devmotion_accost_7f000087"));
        list.add(new SelectableItem("7f000088", "jp.co.welrirel.android.rb.devmotion_accost_7f000088"));
        list.add(new SelectableItem("7f000089", "jp.co.welrirel.android.rb.devmotion_accost_7f000089"));
        list.add(new SelectableItem("7f00008a", "jp.co.welrirel.android.rb.devmotion_accost_7f00008a"));
        list.add(new SelectableItem("7f00008b", "jp.co.welrirel.android.rb.devmotion_accost_7f00008b"));
        list.add(new SelectableItem("7f00008c", "jp.co.welrirel.android.rb.devmotion_accost_7f00008c"));
        list.add(new SelectableItem("7f00008d", "jp.co.welrirel.android.rb.devmotion_accost_7f00008d"));
        list.add(new SelectableItem("7f00008e", "jp.co.welrirel.android.rb.devmotion_accost_7f00008e"));
        list.add(new SelectableItem("7f00008f", "jp.co.welrirel.android.rb.devmotion_accost_7f00008f"));
        list.add(new SelectableItem("7f000090", "jp.co.welrirel.android.rb.devmotion_accost_7f000090"));
        list.add(new SelectableItem("7f000091", "jp.co.welrirel.android.rb.devmotion_accost_7f000091"));
        list.add(new SelectableItem("7f000092", "jp.co.welrirel.android.rb.devmotion_accost_7f000092"));
        list.add(new SelectableItem("7f000093", "jp.co.welrirel.android.rb.devmotion_accost_7f000093"));
        list.add(new SelectableItem("7f000094", "jp.co.welrirel.android.rb.devmotion_accost_7f000094"));
        list.add(new SelectableItem("7f000095", "jp.co.welrirel.android.rb.devmotion_accost_7f000095"));
        list.add(new SelectableItem("7f000096", "jp.co.welrirel.android.rb.devmotion_accost_7f000096"));
        list.add(new SelectableItem("7f000097", "jp.co.welrirel.android.rb.devmotion_accost_7f000097"));
        list.add(new SelectableItem("7f000098", "jp.co.welrirel.android.rb.devmotion_accost_7f000098"));
        list.add(new SelectableItem("7f000099", "jp.co.welrirel.android.rb.devmotion_accost_7f000099"));
        list.add(new SelectableItem("7f00009a", "jp.co.welrirel.android.rb.devmotion_accost_7f00009a"));
        list.add(new SelectableItem("7f00009b", "jp.co.welrirel.android.rb.devmotion_accost_7f00009b"));
        list.add(new SelectableItem("7f00009c", "jp.co.welrirel.android.rb.devmotion_accost_7f00009c"));
        list.add(new SelectableItem("7f00009d", "jp.co.welrirel.android.rb.devmotion_accost_7f00009d"));
        list.add(new SelectableItem("7f00009e", "jp.co.welrirel.android.rb.devmotion_accost_7f00009e"));
        list.add(new SelectableItem("7f00009f", "jp.co.welrirel.android.rb.devmotion_accost_7f00009f"));
        list.add(new SelectableItem("7f0000a0", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a0"));
        list.add(new SelectableItem("7f0000a1", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a1"));
        list.add(new SelectableItem("7f0000a2", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a2"));
        list.add(new SelectableItem("7f0000a3", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a3"));
        list.add(new SelectableItem("7f0000a4", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a4"));
        list.add(new SelectableItem("7f0000a5", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a5"));
        list.add(new SelectableItem("7f0000a6", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a6"));
        list.add(new SelectableItem("7f0000a7", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a7"));
        list.add(new SelectableItem("7f0000a8", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a8"));
        list.add(new SelectableItem("7f0000a9", "jp.co.welrirel.android.rb.devmotion_accost_7f0000a9"));
        list.add(new SelectableItem("7f0000aa", "jp.co.welrirel.android.rb.devmotion_accost_7f0000aa"));
        list.add(new SelectableItem("7f0000ab", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ab"));
        list.add(new SelectableItem("7f0000ac", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ac"));
        list.add(new SelectableItem("7f0000ad", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ad"));
        list.add(new SelectableItem("7f0000ae", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ae"));
        list.add(new SelectableItem("7f0000af", "jp.co.welrirel.android.rb.devmotion_accost_7f0000af"));
        list.add(new SelectableItem("7f0000b0", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b0"));
        list.add(new SelectableItem("7f0000b1", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b1"));
        list.add(new SelectableItem("7f0000b2", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b2"));
        list.add(new SelectableItem("7f0000b3", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b3"));
        list.add(new SelectableItem("7f0000b4", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b4"));
        list.add(new SelectableItem("7f0000b5", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b5"));
        list.add(new SelectableItem("7f0000b6", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b6"));
        list.add(new SelectableItem("7f0000b7", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b7"));
        list.add(new SelectableItem("7f0000b8", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b8"));
        list.add(new SelectableItem("7f0000b9", "jp.co.welrirel.android.rb.devmotion_accost_7f0000b9"));
        list.add(new SelectableItem("7f0000ba", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ba"));
        list.add(new SelectableItem("7f0000bb", "jp.co.welrirel.android.rb.devmotion_accost_7f0000bb"));
        list.add(new SelectableItem("7f0000bc", "jp.co.welrirel.android.rb.devmotion_accost_7f0000bc"));
        list.add(new SelectableItem("7f0000bd", "jp.co.welrirel.android.rb.devmotion_accost_7f0000bd"));
        list.add(new SelectableItem("7f0000be", "jp.co.welrirel.android.rb.devmotion_accost_7f0000be"));
        list.add(new SelectableItem("7f0000bf", "jp.co.welrirel.android.rb.devmotion_accost_7f0000bf"));
        list.add(new SelectableItem("7f0000c0", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c0"));
        list.add(new SelectableItem("7f0000c1", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c1"));
        list.add(new SelectableItem("7f0000c2", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c2"));
        list.add(new SelectableItem("7f0000c3", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c3"));
        list.add(new SelectableItem("7f0000c4", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c4"));
        list.add(new SelectableItem("7f0000c5", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c5"));
        list.add(new SelectableItem("7f0000c6", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c6"));
        list.add(new SelectableItem("7f0000c7", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c7"));
        list.add(new SelectableItem("7f0000c8", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c8"));
        list.add(new SelectableItem("7f0000c9", "jp.co.welrirel.android.rb.devmotion_accost_7f0000c9"));
        list.add(new SelectableItem("7f0000ca", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ca"));
        list.add(new SelectableItem("7f0000cb", "jp.co.welrirel.android.rb.devmotion_accost_7f0000cb"));
        list.add(new SelectableItem("7f0000cc", "jp.co.welrirel.android.rb.devmotion_accost_7f0000cc"));
        list.add(new SelectableItem("7f0000cd", "jp.co.welrirel.android.rb.devmotion_accost_7f0000cd"));
        list.add(new SelectableItem("7f0000ce", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ce"));
        list.add(new SelectableItem("7f0000cf", "jp.co.welrirel.android.rb.devmotion_accost_7f0000cf"));
        list.add(new SelectableItem("7f0000d0", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d0"));
        list.add(new SelectableItem("7f0000d1", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d1"));
        list.add(new SelectableItem("7f0000d2", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d2"));
        list.add(new SelectableItem("7f0000d3", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d3"));
        list.add(new SelectableItem("7f0000d4", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d4"));
        list.add(new SelectableItem("7f0000d5", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d5"));
        list.add(new SelectableItem("7f0000d6", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d6"));
        list.add(new SelectableItem("7f0000d7", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d7"));
        list.add(new SelectableItem("7f0000d8", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d8"));
        list.add(new SelectableItem("7f0000d9", "jp.co.welrirel.android.rb.devmotion_accost_7f0000d9"));
        list.add(new SelectableItem("7f0000da", "jp.co.welrirel.android.rb.devmotion_accost_7f0000da"));
        list.add(new SelectableItem("7f0000db", "jp.co.welrirel.android.rb.devmotion_accost_7f0000db"));
        list.add(new SelectableItem("7f0000dc", "jp.co.welrirel.android.rb.devmotion_accost_7f0000dc"));
        list.add(new SelectableItem("7f0000dd", "jp.co.welrirel.android.rb.devmotion_accost_7f0000dd"));
        list.add(new SelectableItem("7f0000de", "jp.co.welrirel.android.rb.devmotion_accost_7f0000de"));
        list.add(new SelectableItem("7f0000df", "jp.co.welrirel.android.rb.devmotion_accost_7f0000df"));
        list.add(new SelectableItem("7f0000e0", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e0"));
        list.add(new SelectableItem("7f0000e1", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e1"));
        list.add(new SelectableItem("7f0000e2", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e2"));
        list.add(new SelectableItem("7f0000e3", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e3"));
        list.add(new SelectableItem("7f0000e4", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e4"));
        list.add(new SelectableItem("7f0000e5", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e5"));
        list.add(new SelectableItem("7f0000e6", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e6"));
        list.add(new SelectableItem("7f0000e7", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e7"));
        list.add(new SelectableItem("7f0000e8", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e8"));
        list.add(new SelectableItem("7f0000e9", "jp.co.welrirel.android.rb.devmotion_accost_7f0000e9"));
        list.add(new SelectableItem("7f0000ea", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ea"));
        list.add(new SelectableItem("7f0000eb", "jp.co.welrirel.android.rb.devmotion_accost_7f0000eb"));
        list.add(new SelectableItem("7f0000ec", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ec"));
        list.add(new SelectableItem("7f0000ed", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ed"));
        list.add(new SelectableItem("7f0000ee", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ee"));
        list.add(new SelectableItem("7f0000ef", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ef"));
        list.add(new SelectableItem("7f0000f0", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f0"));
        list.add(new SelectableItem("7f0000f1", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f1"));
        list.add(new SelectableItem("7f0000f2", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f2"));
        list.add(new SelectableItem("7f0000f3", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f3"));
        list.add(new SelectableItem("7f0000f4", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f4"));
        list.add(new SelectableItem("7f0000f5", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f5"));
        list.add(new SelectableItem("7f0000f6", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f6"));
        list.add(new SelectableItem("7f0000f7", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f7"));
        list.add(new SelectableItem("7f0000f8", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f8"));
        list.add(new SelectableItem("7f0000f9", "jp.co.welrirel.android.rb.devmotion_accost_7f0000f9"));
        list.add(new SelectableItem("7f0000fa", "jp.co.welrirel.android.rb.devmotion_accost_7f0000fa"));
        list.add(new SelectableItem("7f0000fb", "jp.co.welrirel.android.rb.devmotion_accost_7f0000fb"));
        list.add(new SelectableItem("7f0000fc", "jp.co.welrirel.android.rb.devmotion_accost_7f0000fc"));
        list.add(new SelectableItem("7f0000fd", "jp.co.welrirel.android.rb.devmotion_accost_7f0000fd"));
        list.add(new SelectableItem("7f0000fe", "jp.co.welrirel.android.rb.devmotion_accost_7f0000fe"));
        list.add(new SelectableItem("7f0000ff", "jp.co.welrirel.android.rb.devmotion_accost_7f0000ff"));
        // The caller copies these items into the adapter and then clears this list, so the list
        // itself is not kept.
        return list;
    }

    /**
     * Handles "start_scenario" broadcasts while registered, from onStart to onStop. Unlike the
     * list paths, it neither reads nor moves currentPosition and leaves the highlighted row alone;
     * the command is derived entirely from the intent.
     */
    private BroadcastReceiver scenarioReceiver  = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter already restricts delivery to this action, and this check repeats that.
            // Calling equals on the literal also copes with an intent whose action is null.
            if ("start_scenario".equals(action)) {
                // A null result from Command.fromIntent, or no attached provider, makes the
                // broadcast do nothing.
                Command cmd = Command.fromIntent(intent);
                if (cmd != null && serviceProvider != null) {
                    // Applied to whatever connection the provider returns at the moment the
                    // broadcast arrives.
                    cmd.apply(serviceProvider.getConnection());
                }
            }
        }
    };


    /**
     * Central send path for row taps and all three buttons. It does nothing when no provider is
     * attached or the adapter returns no item for position. Otherwise it records the position,
     * highlights it and applies a scenario command built from the item's value. Example: tapping
     * the third row calls selectMotion(2), so currentPosition becomes 2 and the command is built
     * from the value ending in "7f000003". The button listener bounds-checks before calling; row
     * taps pass positions of rows the adapter itself produced.
     */
    private void selectMotion(int position) {
        if (serviceProvider != null) {
            SelectableItem item = motionAdapter.getItem(position);
            if (item != null) {
                // State and highlight are updated before the command is built, so the next prev,
                // next or repeat press steps from this row.
                currentPosition = position;
                motionAdapter.setSelectedPosition(currentPosition);
                // A new ScenarioCommand is created for each selection, so repeat builds another
                // command for the same value rather than reusing one.
                ScenarioCommand.create(item.getValue()).apply(serviceProvider.getConnection());
            }
        }
    }

    /**
     * Inflates the layout, wires the list and the buttons, and fills a fresh adapter with the
     * catalog each time the view is created. Because currentPosition is a field, a recreated view
     * highlights the row chosen before.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_motion_list, container, false);

        // If this id or any button id below is missing from fragment_motion_list, findViewById
        // returns null and the following listener or adapter call throws a NullPointerException.
        motionListView = (ListView) view.findViewById(R.id.motion_list_listView);

        // A new adapter per view. The listener and the highlighted index are set on it before the
        // items are added further down.
        motionAdapter = new ItemAdapter(getActivity(), R.layout.motion_list_item);
        motionListView.setAdapter(motionAdapter);
        motionListView.setOnItemClickListener(itemClickListener);
        // Restores only the highlight for the remembered index. Nothing is sent here, so
        // recreating the view does not replay a motion.
        motionAdapter.setSelectedPosition(currentPosition);

        prevButton = (Button) view.findViewById(R.id.mot_list_prev_button);
        nextButton = (Button) view.findViewById(R.id.mot_list_next_button);
        repeatButton = (Button) view.findViewById(R.id.mot_list_repeat_button);

        // One shared listener for all three buttons; its switch maps each id to a target index.
        prevButton.setOnClickListener(buttonClickListener);
        nextButton.setOnClickListener(buttonClickListener);
        repeatButton.setOnClickListener(buttonClickListener);

        // Items are added one by one, so the adapter holds each element separately. Clearing the
        // temporary list afterwards leaves the adapter's contents in place.
        List<SelectableItem> list = createMotionList();
        for (SelectableItem item : list) {
            motionAdapter.add(item);
        }
        list.clear();
        return view;
    }

    /**
     * Forwards the tapped row's adapter position straight to selectMotion with no bounds check of
     * its own.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectMotion(position);
        }
    };

    /**
     * Turns a button press into a target index relative to currentPosition and sends it only if it
     * lies in 0..count-1; there is no wrap-around. Example with the 255-entry catalog: at 0, prev
     * gives -1 and is ignored. At 254, next gives 255, which fails position < getCount() and is
     * ignored. Repeat always yields currentPosition and resends that motion.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The -1 default also covers a view whose id matches no case, so such a click fails
            // the lower bound and does nothing.
            int position = -1;
            switch (v.getId()) {
                case R.id.mot_list_prev_button:
                    position = currentPosition - 1;
                    break;
                case R.id.mot_list_next_button:
                    position = currentPosition + 1;
                    break;
                case R.id.mot_list_repeat_button:
                    position = currentPosition;
                    break;
            }
            // Both bounds are needed: -1 comes from prev on the first row or an unmatched id, and
            // getCount() comes from next on the last row.
            if (position < motionAdapter.getCount() && position >=0) {
                selectMotion(position);
                // The scroll runs even when selectMotion sent nothing because no provider was
                // attached. In that case the list can scroll while currentPosition and the
                // highlight stay put.
                motionListView.smoothScrollToPosition(position);
            }
        }
    };

    /**
     * Requires the host context to implement BtServiceProvider and stores it for every later send.
     * Any other host fails fast with a RuntimeException naming the context.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BtServiceProvider) {
            serviceProvider = (BtServiceProvider) context;
        } else {
            // Attaching to a host that is not a BtServiceProvider ends here, before onCreate or
            // onCreateView run.
            throw new RuntimeException(context.toString()
                    + " must implement BtServiceProvider");
        }
    }

    /**
     * Copies the two string arguments, if present, into fields; without an arguments bundle both
     * stay null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstParam = getArguments().getString("param1");
            secondParam = getArguments().getString("param2");
        }
    }

    /**
     * Registers the receiver each time the fragment starts, and onStop unregisters it, so the two
     * calls must stay paired. unregisterReceiver throws IllegalArgumentException for a receiver
     * that is not registered.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Only the "start_scenario" action passes this filter.
        IntentFilter filter = new IntentFilter();
        filter.addAction("start_scenario");
        // Only senders holding DUMP, such as adb's shell, reach the receiver.
        getActivity().registerReceiver(scenarioReceiver, filter, Manifest.permission.DUMP, null);
    }


    /**
     * Undoes the onStart registration so broadcasts are not handled while the fragment is stopped.
     * It must use the same activity context the receiver was registered with.
     */
    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(scenarioReceiver);
    }

    /**
     * Adds nothing beyond the base class. The receiver is released in onStop and the provider in
     * onDetach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Drops the provider so that later row taps, button presses and broadcasts send nothing until
     * the fragment is attached again.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        serviceProvider = null;
    }

}
