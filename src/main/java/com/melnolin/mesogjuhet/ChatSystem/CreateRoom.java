/*
 * Runs the challenge screen: the user picks a username, which is checked against and stored in
 * Firebase Realtime Database, gets a room node under that name, looks up other users' rooms by ID
 * and enters a room by starting TestCategories. onCreate wires everything in a fixed order:
 * setUpData loads views, preferences, the saved friend list and the username; setUpFrendList binds
 * that list; setButtonClickListener starts watching this user's room; the OnlineUsers helper is
 * built last from values setUpData filled in. The friend list lives both in shoket_list and as a
 * "name-id," string in the "Frend_List" preferences, and every change rewrites the string from the
 * list. A "money" balance in the "my_money" preferences pays for entering your own room unless the
 * unlimited flag is set, and is topped up through Play Billing in onPurchasesUpdated. Presence
 * goes to username/status: "online" in onResume, and "offline" in onPause and onDestroy unless
 * goingToRoomPage marks a move into a room.
 */
package com.melnolin.mesogjuhet.ChatSystem;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.melnolin.mesogjuhet.AppActionBar;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.Frend_list_model;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.RoomObject;
import com.melnolin.mesogjuhet.ChatSystem.Rooms.TestCategories;
import com.melnolin.mesogjuhet.DetectKeyboard;
import com.melnolin.mesogjuhet.Method_called.Method_called;
import com.melnolin.mesogjuhet.Procesimi_Pagesave;
import com.melnolin.mesogjuhet.R;
import com.melnolin.mesogjuhet.ReklamatPopupat;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CreateRoom extends AppCompatActivity implements PurchasesUpdatedListener {

    /**
     * roomReference and roomNameReference are assigned only in saveRoom. roomsReference points at
     * username+"/room" and is the node displayMyRoom listens on.
     */
    private DatabaseReference roomReference,roomNameReference,roomsReference;
    /**
     * Backs the rooms ListView. displayRooms replaces its contents with the single room it finds,
     * and displayMyRoom clears it when this user's room loads.
     */
    private List<RoomObject> roomsList;
    private FirebaseDatabase database;
    private OnlineUsers onlineUsers;
    /**
     * my_money_shared and my_money_shared_edit both open the "my_money" file, and its "money" int
     * (default 0) is the balance read and written everywhere. infiniteMoney reads the "REMOVE_ADS"
     * file, and slideri_info records whether the intro slider has been shown.
     */
    private SharedPreferences my_money_shared, infiniteMoney, slideri_info;
    SharedPreferences.Editor my_money_shared_edit;
    /**
     * Set to true just before a room click starts TestCategories, so that onPause and onDestroy
     * skip writing "offline". onResume sets it back to false.
     */
    private boolean goingToRoomPage = false;
    Animation scale_animation = null;
    private TextView welcomeMessage;
    /**
     * username is lowercased when loaded and is the root key of this user's database nodes. An
     * empty value means no user has been created on this device.
     */
    private String username, name;
    private EditText kerkoText;
    private MaterialCardView searchRoom,createUser,myRoomButton,fshijUser,onlineUsersContainer;
    private SharedPreferences sharedPreferences;
    private FloatingActionButton onlineFloatingButton;
    private ListView rooms;
    private TextView friendsRoomTextview, myRoomText;
    /**
     * True when the "reklamat" preference equals "appi_pa_reklama_dhe_monedha". It turns off the
     * coin charge and the coin dialog. OnlineUsers receives the value once, at construction.
     */
    private boolean hasInfiniteMoney = false;
    private RelativeLayout searchingRoom,newUserLoading,closeOnlineUsers;
    private ReklamatPopupat reklamat;
    private MaterialCardView frendlist_menu;
    ImageButton info_slide;
    ListView lista_shokeve;
    /**
     * In-memory copy of the "frend_list" preference; each entry is one parsed name-id pair.
     */
    ArrayList<Frend_list_model> shoket_list;
    String frend_list_string;
    private SharedPreferences frendlist_sharedPreferenc;
    SharedPreferences.Editor savefrend_sharedPreferences;
    Method_called method_called;
    /**
     * Current slide (1 to 3) of the dialog opened by load_slider.
     */
    int count_slider=1;
    Procesimi_Pagesave procesimi_pagesave;
    TextView my_money_num;

    BillingClient billingClient;
    /**
     * Holds the five product IDs set in setUpBilling; each purchase click calls build() on it to
     * start a fresh details query.
     */
    SkuDetailsParams.Builder params_billing;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sfida_create_room);

        setUpData();
        setUpFrendList();
        setButtonClickListener();
        setUpAds();

        info_slide=findViewById(R.id.info_slide);
        info_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load_slider();
            }
        });

        AppActionBar appActionBar = new AppActionBar(this,findViewById(R.id.backButton),findViewById(R.id.activityTitle),getString(R.string.sfido_mikun),findViewById(R.id.shareButton),reklamat,false);

        setUpBilling();

        // The default "null" means the key was never written. Storing any other value afterwards
        // makes the slider open automatically only on the first launch.
        if(slideri_info.getString("slider_info","null").equalsIgnoreCase("null")) {
            load_slider();
            slideri_info.edit().putString("slider_info","e_shikuar").apply();
        }

        // checkIfInvited runs with whatever username setUpData loaded, which may be empty.
        // onResume repeats the call only when a username exists.
        onlineUsers = new OnlineUsers(this, database, onlineUsersContainer,method_called,hasInfiniteMoney,my_money_shared);
        onlineUsers.checkIfInvited(username);

    }

    /**
     * Updates only the on-screen counter; it writes nothing to the "my_money" preferences.
     */
    public void setMy_money_num(int money){

        my_money_num.setText(""+money);

    }

    /**
     * Resets the slide index to 1 and shows a dialog that only the close icon can dismiss. The
     * first slide's content comes from the layout; change_slide runs only on arrow clicks.
     */
    public void load_slider(){

        count_slider=1;
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_slideri_challange_info);

        ViewGroup.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        dialog.setCancelable(false);
        dialog.show();


        final TextView text_slide = dialog.findViewById(R.id.text_slide);
        final ImageView image_slide = dialog.findViewById(R.id.image_slide);
        final ImageView back_button = dialog.findViewById(R.id.back_button);
        final ImageView next_button = dialog.findViewById(R.id.next_button);
        ImageView close = dialog.findViewById(R.id.closeTestsPopup);

        // Hiding the back arrow at the start, together with change_slide hiding next on slide 3,
        // keeps count_slider within 1 to 3. Example: next from 1 gives 2 (both arrows shown), next
        // again gives 3 (next hidden).
        back_button.setVisibility(View.GONE);

        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                count_slider++;
                change_slide(count_slider,back_button,next_button,image_slide,text_slide);

            }
        });

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                count_slider--;
                change_slide(count_slider,back_button,next_button,image_slide,text_slide);

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Each branch changes only the arrow that can leave the range. Going from 2 back to 1 hides
     * back and leaves next visible; reaching 3 hides next and keeps back. Any other count changes
     * nothing.
     */
    public void change_slide(int count,ImageView back_button,ImageView next_button,ImageView image_slide,TextView text_slider){

        if(count==1) {

            back_button.setVisibility(View.GONE);
            text_slider.setText(getString(R.string.sider_challange_1));
            image_slide.setImageResource(R.drawable.slide_1_challenge);

        } else if(count==2) {

            back_button.setVisibility(View.VISIBLE);
            next_button.setVisibility(View.VISIBLE);
            text_slider.setText(getString(R.string.sider_challange_2));
            image_slide.setImageResource(R.drawable.slide_2_challenge);

        } else if(count==3) {

            next_button.setVisibility(View.GONE);
            text_slider.setText(getString(R.string.sider_challange_3));
            image_slide.setImageResource(R.drawable.slide_3_challenge);

        }

    }

    /**
     * Registers this activity as the purchase listener, so completed purchases arrive at
     * onPurchasesUpdated. The connection callbacks record nothing, and the click handlers in
     * monedhat_dialog query product details directly.
     */
    private void setUpBilling() {

        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                } else {
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // All five IDs are queried together as one-time (INAPP) products. The coin cards later
        // pick an entry from the returned list by index.
        List<String> skuList = new ArrayList<> ();
        skuList.add("60_monedha");
        skuList.add("120_monedha");
        skuList.add("240_monedha");
        skuList.add("appi_pa_reklama");
        skuList.add("appi_pa_reklama_dhe_monedha");
        params_billing = SkuDetailsParams.newBuilder();
        params_billing.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

    }

    private void setUpAds() {
        reklamat = new ReklamatPopupat(this);
        reklamat.loadBanner();
    }

    private void setUpData(){

        procesimi_pagesave = new Procesimi_Pagesave();
        // This editor and frendlist_sharedPreferenc both use the "Frend_List" file: one reads the
        // list here and the other writes it back after changes.
        savefrend_sharedPreferences=getSharedPreferences("Frend_List",Context.MODE_PRIVATE).edit();
        my_money_num=findViewById(R.id.my_money_num);
        lista_shokeve=findViewById(R.id.lista_shokeve);
        frendlist_menu=findViewById(R.id.frendlist_menu);
        method_called = new Method_called(this);
        scale_animation = AnimationUtils.loadAnimation(this,R.anim.play_animation);
        rooms=findViewById(R.id.rooms);
        friendsRoomTextview=findViewById(R.id.friendsRoomTextview);
        myRoomButton=findViewById(R.id.myRoomButton);
        myRoomText=findViewById(R.id.myRoomText);
        kerkoText=findViewById(R.id.kerkoText);
        createUser=findViewById(R.id.createUser);
        welcomeMessage=findViewById(R.id.welcome_message);
        searchingRoom=findViewById(R.id.searchingRoom);
        fshijUser=findViewById(R.id.fshijUser);
        onlineUsersContainer=findViewById(R.id.onlineUserContainer);
        closeOnlineUsers=findViewById(R.id.closeOnlineUsers);
        onlineFloatingButton=findViewById(R.id.onlineFloatingButton);
        database = FirebaseDatabase.getInstance();
        sharedPreferences=getSharedPreferences("CHAT_USER_DATA",Context.MODE_PRIVATE);
        my_money_shared_edit=getSharedPreferences("my_money",Context.MODE_PRIVATE).edit();
        slideri_info=getSharedPreferences("Slideri_info",Context.MODE_PRIVATE);
        my_money_shared=getSharedPreferences("my_money",Context.MODE_PRIVATE);
        // Shows the stored balance, or 0 if nothing has been saved yet.
        my_money_num.setText(""+my_money_shared.getInt("money",0));
        infiniteMoney=getSharedPreferences("REMOVE_ADS",Context.MODE_PRIVATE);
        // The searching indicator starts visible. The displayMyRoom callback hides it, whether
        // data arrives or the read is cancelled.
        searchingRoom.setVisibility(View.VISIBLE);
        shoket_list=new ArrayList<>();
        frendlist_sharedPreferenc=getSharedPreferences("Frend_List",Context.MODE_PRIVATE);
        // Format is "name-id," repeated. Example: "Ana-ana1,Ben-ben2," splits on "," into two
        // entries, because Java drops the trailing empty piece. split("-", 2) then gives name
        // "Ana" and id "ana1", and any later hyphens stay in the id. Each entry must contain a
        // "-", or loop[1] does not exist.
        frend_list_string=frendlist_sharedPreferenc.getString("frend_list","");
        if(!frend_list_string.equalsIgnoreCase("")){
            ArrayList<String> al = new ArrayList<>(Arrays.asList(frend_list_string.split(",")));
            for(int i=0;i<al.size();i++){
                String[] loop = al.get(i).split("-", 2);
                Frend_list_model frend_list_model = new Frend_list_model(loop[0],loop[1]);
                shoket_list.add(frend_list_model);
            }
        }
        name= sharedPreferences.getString("name","");
        // An empty username means no account on this device. The else branch shows the create
        // button and wires its dialog; otherwise the welcome text and the delete button are shown.
        username= sharedPreferences.getString("username","").toLowerCase();
        roomsList=new ArrayList<>();
        if (!username.trim().isEmpty()){
            welcomeMessage.setText(getString(R.string.welcome_message)+" "+username);
            welcomeMessage.setVisibility(View.VISIBLE);
            fshijUser.setVisibility(View.VISIBLE);
            setDeleteUserClick();
        } else {
            createUser.setVisibility(View.VISIBLE);
            createNewUser();
        }
        searchRoom=findViewById(R.id.kerko);
        searchRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both halves test the same thing, so the click is ignored only when the field is
                // blank or whitespace.
                if (kerkoText.getText().toString().trim().toLowerCase().isEmpty()&&kerkoText.getText().toString().trim().isEmpty())
                    return;
                // Closes the soft keyboard before the searching indicator is shown.
                InputMethodManager imm = (InputMethodManager) getSystemService (INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(kerkoText.getWindowToken(), 0);
                searchingRoom.setVisibility(View.VISIBLE);
                searchRoom();
            }
        });
        // With the unlimited flag set, the infinite icon replaces the numeric balance.
        if (infiniteMoney.getString("reklamat","null").equalsIgnoreCase("appi_pa_reklama_dhe_monedha")) {
            findViewById(R.id.infiniteIconRoom).setVisibility(View.VISIBLE);
            my_money_num.setVisibility(View.GONE);
            hasInfiniteMoney = true;
        }else hasInfiniteMoney=false;
        setFloatingButtonClick();
    }

    /**
     * isShown is also false when a parent view is hidden. The online list is rebuilt only when the
     * container is being opened, not when it is closed.
     */
    private void setFloatingButtonClick () {

        onlineFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(onlineUsersContainer.isShown())
                    onlineUsersContainer.setVisibility(View.GONE);
                else {
                    onlineUsersContainer.setVisibility(View.VISIBLE);
                    createOnlineUsersList();
                }
            }
        });

    }

    public void my_money_onClick(View v) {

        // With the unlimited flag set, the tap gets no sound, animation or dialog.
        if(hasInfiniteMoney)
            return;

        method_called.playSound();
        v.startAnimation(scale_animation);

        monedhat_dialog();

    }

    /**
     * Opens the purchase dialog with the current stored balance. The video card is wired only when
     * the support_rewarded_video string equals "po", ignoring case; otherwise its section is
     * hidden.
     */
    public void monedhat_dialog(){

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_buy_money);
        dialog.show();

        RelativeLayout video_click_revard = dialog.findViewById(R.id.video_click_revard);
        final ImageView rewarded_video_image =dialog.findViewById(R.id.rewarded_video);
        MaterialCardView coin_60_click = dialog.findViewById(R.id.coin_60_click);
        MaterialCardView coin_120_click = dialog.findViewById(R.id.coin_120_click);
        MaterialCardView coin_240_click = dialog.findViewById(R.id.coin_240_click);
        MaterialCardView video_click_card = dialog.findViewById(R.id.video_click_card);
        final TextView moneyDialog = dialog.findViewById(R.id.moneyText);
        moneyDialog.setText(""+my_money_shared.getInt("money",0));

        if (getApplicationContext().getString(R.string.support_rewarded_video).equalsIgnoreCase("po")) {
            reklamat.createVideoAd(rewarded_video_image);
            reklamat.revarded_video_set(rewarded_video_image);
            video_click_card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    method_called.playSound();
                    // Passes both the dialog's balance text and the screen's counter, together
                    // with the preferences editor and reader, to setVideo_add.
                    reklamat.setVideo_add(CreateRoom.this,my_money_shared_edit,my_money_shared,moneyDialog,rewarded_video_image,my_money_num);

                }
            });
        }else video_click_revard.setVisibility(View.GONE);

        // Each coin card queries all five products and launches the entry at a fixed index: the 60
        // card uses index 2, the 120 card index 0 and the 240 card index 1. Which product is
        // bought therefore follows the order of the returned list, not the ID.
        coin_60_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                method_called.playSound();
                billingClient.querySkuDetailsAsync(params_billing.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        // A null list or a non-OK result leaves the dialog as it is, with no
                        // message.
                        if (list != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(2)).build();
                            billingClient.launchBillingFlow(CreateRoom.this, flowParams);
                        }
                    }
                });

            }
        });

        coin_120_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                method_called.playSound();

                billingClient.querySkuDetailsAsync(params_billing.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (list != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(0)).build();
                            billingClient.launchBillingFlow(CreateRoom.this, flowParams);
                        }
                    }
                });

            }
        });

        coin_240_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                method_called.playSound();

                billingClient.querySkuDetailsAsync(params_billing.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                        if (list != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(list.get(1)).build();
                            billingClient.launchBillingFlow(CreateRoom.this, flowParams);
                        }
                    }
                });

            }
        });

    }

    /**
     * Sets OnlineUsers' static context and activityStarted on every return to this screen. With a
     * username it marks the user online and checks for invitations again. Clearing goingToRoomPage
     * here lets a later pause write "offline".
     */
    @Override
    public void onResume() {
        super.onResume();
        OnlineUsers.setContext(this);
        OnlineUsers.activityStarted=false;
        if (username!=null&&!username.trim().isEmpty()) {
            database.getReference(username+"/status").setValue("online");
            onlineUsers.checkIfInvited(username);
        }
        goingToRoomPage=false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving for a room page keeps the status "online"; any other pause writes "offline".
        if (!goingToRoomPage){
            if (username!=null&&!username.trim().isEmpty())
                database.getReference(username+"/status").setValue("offline");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unless heading into a room, also removes the pending room/invitation node along with
        // writing "offline".
        if (!goingToRoomPage){
            if (username!=null&&!username.trim().isEmpty()) {
                database.getReference(username+"/status").setValue("offline");
                database.getReference(username+"/room/invitation").removeValue();
            }
        }
    }

    /**
     * The item listener only plays a sound and rejects users without a username. Opening a
     * friend's room is handled by frend_click inside each row. addRoomsEventListeners then starts
     * watching this user's room.
     */
    private void setButtonClickListener() {
        lista_shokeve.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                method_called.playSound();

                if (username.trim().isEmpty()){
                    method_called.show_toast(getApplicationContext().getString(R.string.create_user));
                    return;
                }

            }
        });
        addRoomsEventListeners();
    }

    public void close_menu(View v){

        method_called.playSound();
        frendlist_menu.setVisibility(View.GONE);

    }

    private void setUpFrendList(){

        // A new row is inflated on every getView call. getItem and getItemId return fixed values;
        // rows read shoket_list by position.
        lista_shokeve.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return shoket_list.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View row, ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater)CreateRoom.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.lista_shokeve,null);

                TextView emri_shokut = row.findViewById(R.id.emri_shokit);
                TextView id_shokut = row.findViewById(R.id.id_shokit);
                ImageView delete_frend = row.findViewById(R.id.delete_frend);
                final TextView frend_click = row.findViewById(R.id.frend_click);

                emri_shokut.setText(shoket_list.get(position).getEmri());
                id_shokut.setText(CreateRoom.this.getString(R.string.id)+": "+shoket_list.get(position).getID());
                frend_click.setText(shoket_list.get(position).getEmri());
                // The lowercased ID is stored as the tag so the click handler can read it back as
                // room_id.
                frend_click.setTag(shoket_list.get(position).getID().toLowerCase());
                emri_shokut.setTag(shoket_list.get(position).getID().toLowerCase());

                delete_frend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removes by the position captured when the row was bound, then rewrites
                        // the preference from the list. Setting a new adapter rebinds every row,
                        // so the captured positions match the list again.
                        shoket_list.remove(position);
                        savefrend_sharedPreferences.putString("frend_list",arraylist_to_string(shoket_list)).apply();
                        setUpFrendList();
                    }
                });

                frend_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the friend's room with the ID from the tag. Unlike the room cards,
                        // this does not charge coins, set goingToRoomPage or go through reklamat,
                        // so onPause will write "offline".
                        Intent intent = new Intent(CreateRoom.this, TestCategories.class);
                        intent.putExtra("room_id",frend_click.getTag().toString().trim().toLowerCase());
                        intent.putExtra("room_name",frend_click.getText().toString().trim());
                        startActivity(intent);
                    }
                });

                return row;
            }
        });

    }

    /**
     * Skips your own ID and IDs already present (compared ignoring case). Removing "-" and ","
     * from the name keeps the stored format parseable. Example: name "A-b,c" with id "x1" is
     * stored as "Abc-x1,". The stored pair keeps id as passed, while the model uses trimmed
     * values. The ListView adapter is not reset here.
     */
    public void save_frend_to_list(String id, String room_name){

        if (username.equalsIgnoreCase(id.trim()))
            return;
        if (arraylist_contains(shoket_list,id))
            return;
        room_name=room_name.replace("-","").replace(",","");

        String lista_string=arraylist_to_string(shoket_list);
        String new_shoku=room_name +"-"+id+",";

        lista_string+=new_shoku;
        savefrend_sharedPreferences.putString("frend_list",lista_string).apply();
        Frend_list_model frend = new Frend_list_model(room_name.trim(),id.trim());
        shoket_list.add(frend);

    }

    /**
     * Scans the whole list and returns true if any ID matches ignoring case; an empty list gives
     * false.
     */
    public Boolean arraylist_contains(ArrayList<Frend_list_model> al,String smth){

        boolean ret=false;
        for(int i=0;i<al.size();i++){
            if(al.get(i).getID().equalsIgnoreCase(smth))
                ret=true;
        }
        return ret;

    }

    /**
     * Reverses the parsing in setUpData: an empty list gives "", and two friends give
     * "Ana-ana1,Ben-ben2,".
     */
    public String arraylist_to_string(ArrayList<Frend_list_model> al){

        String retval="";
        for (Frend_list_model frend : al) {
            retval += frend.getEmri()+"-"+frend.getID()+",";
        }
        return retval;

    }

    public void shoket_online_onClick(View v){

        method_called.playSound();
        v.startAnimation(scale_animation);
        // With no saved friends a toast is shown and the panel stays hidden.
        if(shoket_list.isEmpty()){
            method_called.show_toast(getApplicationContext().getString(R.string.nuk_keni_ende_shok));
            return;
        }

        frendlist_menu.setVisibility(View.VISIBLE);

    }



    /**
     * Builds the path from the current username and attaches a persistent listener through
     * displayMyRoom. saveRoom calls this again after login, and no listener is ever removed, so
     * each call adds one more.
     */
    private void addRoomsEventListeners() {
        roomsReference=database.getReference(username+"/room");
        displayMyRoom();
    }

    public void searchRoom() {
        // The query is trimmed, lowercased and passed through pastroEmrin, then the field is
        // cleared before the lookup.
        String roomToSearch=Method_called.pastroEmrin(kerkoText.getText().toString().trim().toLowerCase());
        kerkoText.setText("");

        // Searching for your own username is refused here, and the indicator is hidden because
        // displayRooms will not run.
        if(roomToSearch.trim().toLowerCase().equalsIgnoreCase(username)){
            searchingRoom.setVisibility(View.GONE);
            method_called.show_toast(getString(R.string.can_not_search_your_room));
            return;
        }

        displayRooms(roomToSearch);
    }

    private void setUpRoomsList() {
        // A new adapter is set on each call, so the ListView reflects whatever roomsList holds at
        // that moment.
        rooms.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return roomsList.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View row, ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater)CreateRoom.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.list_rooms,null);

                TextView roomTitle = row.findViewById(R.id.roomName);
                TextView roomId = row.findViewById(R.id.roomId);
                MaterialCardView buttonFrame = row.findViewById(R.id.buttonButton);

                roomTitle.setText(roomsList.get(position).getRoomName());
                // The ID text keeps its case, while the tag used for navigation is lowercased.
                roomId.setText("ID: "+roomsList.get(position).getRoomID());

                roomTitle.setTag(roomsList.get(position).getRoomID().toLowerCase());

                buttonFrame.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        method_called.playSound();

                        if (username.trim().isEmpty()){
                            method_called.show_toast(getApplicationContext().getString(R.string.create_user));
                            return;
                        }

                        // view is the clicked card, so this lookup only works if roomName sits
                        // inside buttonButton in the row layout.
                        TextView roomNameT = view.findViewById(R.id.roomName);

                        sharedPreferences.edit().putBoolean("is_challenging",false).apply();

                        // Only your own room costs coins, and only without the unlimited flag. A
                        // balance of 0 shows the dialog and stops before navigation; otherwise one
                        // coin is taken. Example: 3 becomes 2 and the counter shows 2. Rooms of
                        // other users are free.
                        if (username.equalsIgnoreCase(roomNameT.getTag().toString().trim().toLowerCase())&& !hasInfiniteMoney) {
                            if (my_money_shared.getInt("money",0)==0){
                                method_called.show_toast(getApplicationContext().getString(R.string.nuk_keni_monedha_mjaftueshem));
                                monedhat_dialog();
                                return;
                            } else {
                                my_money_shared_edit.putInt("money",my_money_shared.getInt("money",0)-1).apply();
                                my_money_num.setText(""+my_money_shared.getInt("money",0));
                            }
                        }

                        // Set before startActivity so that the pause it causes keeps the status
                        // "online".
                        goingToRoomPage=true;
                        Intent intent = new Intent(CreateRoom.this, TestCategories.class);
                        intent.putExtra("room_id",roomNameT.getTag().toString().toLowerCase());
                        intent.putExtra("room_name",roomNameT.getText().toString().trim());

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Records the visited room in the friend list; your own room is dropped by
                        // the username check in save_frend_to_list.
                        save_frend_to_list(roomNameT.getTag().toString().toLowerCase(),roomNameT.getText().toString().trim());

                        // The intent is handed to cancel_add_x first. In the show_popup branch
                        // this method does not start the activity itself; in the other branches it
                        // starts it directly.
                        reklamat.cancel_add_x(intent);
                        if(reklamat.isReadyToShow()){
                            if(reklamat.popupi_gatshem()){
                                reklamat.show_popup();
                            } else{
                                reklamat.resetCounter();
                                startActivity(intent);
                            }
                        } else {
                            startActivity(intent);
                        }
                    }
                });

                return row;
            }
        });

    }

    /**
     * Only wires the create button. Each dialog it opens reassigns the newUserLoading field to
     * that dialog's indicator, which userLogin then shows and hides.
     */
    public void createNewUser(){

        createUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(CreateRoom.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.sfida_popup_create_username);
                dialog.show();
                final EditText n=dialog.findViewById(R.id.nameText);
                final EditText u=dialog.findViewById(R.id.usernameText);
                final MaterialCardView ok= dialog.findViewById(R.id.hyrButton);
                newUserLoading =dialog.findViewById(R.id.newUserLoading);
                u.setFilters (new InputFilter[]{method_called.filter_space});
                n.setFilters (new InputFilter[]{method_called.filter_space});

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        newUserLoading.setVisibility(View.VISIBLE);
                        userLogin(dialog,n,u);
                    }
                });

            }
        });
    }

    /**
     * Rejects blank fields, then does a single read at the cleaned username path. If the node
     * exists, a toast is shown and the dialog stays open. Otherwise the user is saved locally,
     * marked online and given a room. The loading indicator is hidden on every outcome, including
     * a cancelled read.
     */
    private void userLogin(final Dialog dialog, EditText n, EditText u) {

        final String emri = n.getText().toString();
        final String user = u.getText().toString().toLowerCase();

        if (emri.trim().isEmpty()|| user.trim().isEmpty()){
            newUserLoading.setVisibility(View.GONE);
            method_called.show_toast(getApplicationContext().getString(R.string.filll_all_fields));
            return;
        }

        FirebaseDatabase databaseCheck = FirebaseDatabase.getInstance();
        final String userPath = Method_called.pastroEmrin(user);
        DatabaseReference databaseReferenceCheck =  databaseCheck.getReference(userPath);

        databaseReferenceCheck.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                if(dataSnapshot.exists()){
                    method_called.show_toast(getApplicationContext().getString(R.string.username_exists));
                } else {
                    name=emri;
                    username=userPath;
                    // Slashes and backslashes are stripped from the display name before it is
                    // stored and written as roomName.
                    name=name.replace("/","").replace("\\","");

                    onlineUsers.setUsername(username);
                    SharedPreferences.Editor editor =getSharedPreferences("CHAT_USER_DATA",Context.MODE_PRIVATE).edit();
                    // Both keys go through the same editor, so the second apply writes both
                    // values.
                    editor.putString("username",username).apply();
                    editor.putString("name",name).apply();
                    databaseCheck.getReference(username+"/status").setValue("online");
                    dialog.dismiss();
                    createUser.setVisibility(View.GONE);
                    welcomeMessage.setVisibility(View.VISIBLE);
                    welcomeMessage.setText(getString(R.string.welcome_message)+" "+username);
                    welcomeMessage.setVisibility(View.VISIBLE);
                    fshijUser.setVisibility(View.VISIBLE);
                    // saveRoom must run after username is assigned because it builds every path
                    // from it.
                    saveRoom();
                    DetectKeyboard.forceCloseKeyboard(findViewById(R.id.linearLayout));
                }
                newUserLoading.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                newUserLoading.setVisibility(View.GONE);
            }
        });
    }

    private void displayRooms(String roomToSearch) {
        // Does a one-time read of the searched user's room node. Only the roomName and roomID
        // children are read into one RoomObject, and other children are ignored.
        DatabaseReference searchRoom = database.getReference(roomToSearch+"/room");
        searchRoom.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                searchingRoom.setVisibility(View.GONE);

                // A found room replaces the whole list and shows the friends' rooms header. A
                // missing node only shows a toast and leaves the earlier result in place.
                if (dataSnapshot.exists()) {
                    roomsList.clear();
                    Iterable<DataSnapshot> value = dataSnapshot.getChildren();
                    RoomObject roomObject= new RoomObject();
                    for (DataSnapshot onevalue : value) {
                        if (onevalue.getKey().equalsIgnoreCase("roomName")) {
                            roomObject.setRoomName(onevalue.getValue().toString());
                        }
                        if (onevalue.getKey().equalsIgnoreCase("roomID")) {
                            roomObject.setRoomID(onevalue.getValue().toString().toLowerCase());
                        }
                    }
                    friendsRoomTextview.setVisibility(View.VISIBLE);
                    roomsList.add(roomObject);
                    setUpRoomsList();
                } else method_called.show_toast(CreateRoom.this.getString(R.string.room_not_found));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    private void displayMyRoom() {
        // A persistent listener fires with the current value and again after every change, for
        // example after saveRoom writes the name. The "my room" card is filled and wired only when
        // roomName is non-empty; the indicator is hidden either way.
        roomsReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    Iterable<DataSnapshot> value = dataSnapshot.getChildren();
                    RoomObject roomObject= new RoomObject();
                    for (DataSnapshot onevalue : value){
                        if (onevalue.getKey().equalsIgnoreCase("roomName")){
                            roomObject.setRoomName(onevalue.getValue().toString());
                        }
                        if (onevalue.getKey().equalsIgnoreCase("roomID")){
                            roomObject.setRoomID(onevalue.getValue().toString().toLowerCase());
                        }
                    }
                    if (roomObject.getRoomName()!=null&&!roomObject.getRoomName().isEmpty()){
                        // Clearing roomsList drops any search result held in memory.
                        roomsList.clear();
                        myRoomButton.setVisibility(View.VISIBLE);
                        myRoomText.setVisibility(View.VISIBLE);
                        final TextView roomN = findViewById(R.id.roomName);
                        TextView roomI = findViewById(R.id.roomId);
                        roomN.setText(roomObject.getRoomName());
                        roomI.setText(getString(R.string.id)+":" + roomObject.getRoomID().toLowerCase());
                        roomN.setTag(roomObject.getRoomID().toLowerCase());

                        myRoomButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                method_called.playSound();

                                if (username.trim().isEmpty()){
                                    method_called.show_toast(getApplicationContext().getString(R.string.create_user));
                                    return;
                                }

                                // Uses the same one-coin rule as the room list: the charge applies
                                // only when the tag equals your username.
                                if (username.equalsIgnoreCase(roomN.getTag().toString().trim().toLowerCase())&& !hasInfiniteMoney) {
                                    if (my_money_shared.getInt("money",0)==0){
                                        method_called.show_toast(getApplicationContext().getString(R.string.nuk_keni_monedha_mjaftueshem));
                                        monedhat_dialog();
                                        return;
                                    } else {
                                        my_money_shared_edit.putInt("money",my_money_shared.getInt("money",0)-1).apply();
                                        my_money_num.setText(""+my_money_shared.getInt("money",0));
                                    }
                                }

                                sharedPreferences.edit().putBoolean("is_challenging",false).apply();
                                goingToRoomPage=true;
                                Intent intent = new Intent(CreateRoom.this, TestCategories.class);
                                intent.putExtra("room_id",roomN.getTag().toString().toLowerCase());
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("room_name",roomN.getText().toString());
                                reklamat.cancel_add_x(intent);
                                if(reklamat.isReadyToShow()){
                                    if(reklamat.popupi_gatshem()){
                                        reklamat.show_popup();
                                    } else{
                                        reklamat.resetCounter();
                                        startActivity(intent);
                                    }
                                } else {
                                    startActivity(intent);
                                }
                            }
                        });

                        // These handlers are rebound on every change to the room, so they always
                        // use the current username.
                        setSendIdClick();

                        setMyRoomMoney();

                        setDeleteUserClick();

                    }

                }
                searchingRoom.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                searchingRoom.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Shares the plain username as text through the system chooser.
     */
    private void setSendIdClick () {

        MaterialCardView dergoID = findViewById(R.id.dergoId);
        dergoID.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, CreateRoom.this.getString(R.string.share_app_name));
                intent.putExtra(Intent.EXTRA_TEXT, username);
                startActivity(Intent.createChooser(intent, getString(R.string.share_content)));
            }
        });

    }

    /**
     * Only marks the unlimited state on the room card; without the flag the card is left as it is.
     */
    private void setMyRoomMoney() {

        if (infiniteMoney.getString("reklamat","null").equalsIgnoreCase("appi_pa_reklama_dhe_monedha")) {
            ImageView infiniteIcon = findViewById(R.id.infiniteIconRoom_admin);
            TextView moneyNumber = findViewById(R.id.my_money_num_admin);
            infiniteIcon.setVisibility(View.VISIBLE);
            moneyNumber.setText("");
        }

    }

    /**
     * Writes roomID = username and roomName = name under username/room. The listener is attached
     * before roomName is written, so it also receives the update that carries the name and fills
     * the card.
     */
    private void saveRoom(){
        roomReference=database.getReference(username+"/room/roomID");
        roomNameReference=database.getReference(username+"/room/roomName");

        roomReference.setValue(username);
        addRoomsEventListeners();
        roomNameReference.setValue(name);
    }

    /**
     * The node reference is captured when the click is bound. displayMyRoom calls this method
     * again once the room loads, so after a login it follows the new username.
     */
    private void setDeleteUserClick () {
        final DatabaseReference room = database.getReference(username.toLowerCase());
        fshijUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog d = new Dialog(CreateRoom.this);
                d.setContentView(R.layout.popup_close_activity);

                MaterialButton po = d.findViewById(R.id.po_button);
                MaterialButton jo = d.findViewById(R.id.jo_button);

                TextView text = d.findViewById(R.id.text);
                text.setText(getString(R.string.you_want_to_delete_user));

                po.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteUserFromDevice(room);
                        d.dismiss();
                    }
                });

                jo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        d.dismiss();
                    }
                });

                d.show();

            }
        });

    }

    /**
     * Asks OnlineUsers to load the list for this username. Closing the panel hands getUsersEvent()
     * back to setUsersQueryEvent.
     */
    private void createOnlineUsersList() {

        onlineUsers.getOnlineUsers(username);
        closeOnlineUsers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onlineUsersContainer.setVisibility(View.GONE);
                onlineUsers.setUsersQueryEvent(onlineUsers.getUsersEvent());
            }
        });

    }

    /**
     * Clears every key in "CHAT_USER_DATA", restores the no-user layout and blanks username here
     * and in OnlineUsers. The node is then removed through the reference captured earlier, so
     * blanking username first does not change the path. The friend list and balance live in other
     * files and are kept.
     */
    private void deleteUserFromDevice (DatabaseReference room) {

        sharedPreferences.edit().clear().apply();
        welcomeMessage.setVisibility(View.GONE);
        fshijUser.setVisibility(View.GONE);
        createUser.setVisibility(View.VISIBLE);
        myRoomText.setVisibility(View.GONE);
        myRoomButton.setVisibility(View.GONE);
        createNewUser();
        username = "";
        onlineUsers.setUsername("");
        room.removeValue();

    }

    /**
     * Uses the same branching as entering a room: in the show_popup branch the activity is not
     * finished here, and in every other case it is.
     */
    @Override
    public void onBackPressed() {

        method_called.playSound();
        reklamat.back_click(this);
        if(reklamat.isReadyToShow()){
            if(reklamat.popupi_gatshem()){
                reklamat.show_popup();
            } else{
                reklamat.resetCounter();
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * Credits coins only for an OK result with a non-null list. Example: a balance of 5 plus a
     * completed "120_monedha" purchase gives 125, which is shown and then passed to fshi_purchase.
     * Products without "monedha" in their IDs match no branch. Cancelled and failed results change
     * nothing.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> list) {

        if (list != null && billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : list) {

                // Purchases that are not yet PURCHASED, such as pending ones allowed by
                // enablePendingPurchases, are skipped and get no coins here.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                    continue;

                if (purchase.getSkus().contains("60_monedha")) {
                    my_money_shared_edit.putInt("money",my_money_shared.getInt("money",0)+60).apply();
                    my_money_num.setText(""+my_money_shared.getInt("money",0));
                    procesimi_pagesave.fshi_purchase(purchase,billingClient);
                } else if (purchase.getSkus().contains("120_monedha")) {
                    my_money_shared_edit.putInt("money",my_money_shared.getInt("money",0)+120).apply();
                    my_money_num.setText(""+my_money_shared.getInt("money",0));
                    procesimi_pagesave.fshi_purchase(purchase,billingClient);
                } else if (purchase.getSkus().contains("240_monedha")) {
                    my_money_shared_edit.putInt("money",my_money_shared.getInt("money",0)+240).apply();
                    my_money_num.setText(""+my_money_shared.getInt("money",0));
                    procesimi_pagesave.fshi_purchase(purchase,billingClient);
                }

            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
        } else {

        }

    }

}
