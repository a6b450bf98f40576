/*
 * Provides a movie search screen whose text field sits in the action bar. Typing three or more
 * characters starts a background POST search, and the parsed results fill a grid. Tapping a result
 * puts it at the front of a persisted history list, unless an entry with the same id is already
 * there, and then opens the movie detail screen. An empty field shows the history, or a face and
 * prompt when the history is empty. The click handlers, the delete callback and the clear dialog
 * all share the same history list, and each change is saved through the application object under
 * one key.
 */
package pe.jalvedex.movil.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brisalin.R;
import com.brisalin.analytics.AnalyticsManager;
import com.brisalin.content.activity.MovieDetailActivity;
import com.brisalin.manager.PreferencesManager;
import com.jalvedex.util.PapayaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pe.jalvedex.common.data.service.PapayaService;
import pe.jalvedex.movil.Configuracion;
import pe.jalvedex.movil.model.entities.SearchResultBean;
import pe.jalvedex.movil.screen.adapter.HistorialAdapter;
import pe.jalvedex.movil.screen.adapter.SearchAdapter;

/**
 * Receives result clicks from the grid adapter and delete clicks from the history adapter, and
 * keeps listHistorial as the single in-memory history that both the history adapter and every
 * handler work on.
 */
public class SearchActivity extends AppCompatActivity implements SearchAdapter.SearchClickListener,HistorialAdapter.DeleteClickListener {
    GridView listResultados;
    EditText etSearch;
    Configuracion config;
    SearchAdapter adapter;
    ActionBar actionBar;
    List<String> busquedas;
    /**
     * Holds the latest search so the text watcher can cancel it before the query text changes.
     */
    SearchMessageTask task;
    ImageView iviBorrar;
    /**
     * Key used both to load the history at startup and to save it after every change.
     */
    public static final String TAG_BUSQUEDAS = "busquedas";
    String textoBuscar;
    int counter=0;
    long lastSearchTime=0;
    private ProgressBar progressBar;
    private TextView msgFace;
    private ImageView iviSadFace;
    private ListView lvBusquedas;
    private HistorialAdapter historialAdapter;
    private Button btnLimpiar;
    private LinearLayout header;
    /**
     * Caps how many grid items are built from one response; entries beyond this in the array are
     * ignored.
     */
    private static final int MAX_RESULTS_ALLOWED = 30;
    List<SearchResultBean> listHistorial;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_activity);
        // The application context is cast to Configuracion, so the app must use that class as its
        // Application; it supplies history storage and the connectivity check used before
        // searching.
        config = (Configuracion) this.getApplicationContext();
        actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setTitle("");
        listResultados = (GridView) findViewById(R.id.MyGrid);
        msgFace = (TextView)findViewById(R.id.msgFace);
        iviSadFace = (ImageView)findViewById(R.id.iviCara);

        lvBusquedas = (ListView)findViewById(R.id.lvBusquedas);
        btnLimpiar = (Button)findViewById(R.id.btnLimpiarHistorial);
        iviBorrar = (ImageView)findViewById(R.id.iviCancel);
        header = (LinearLayout)findViewById(R.id.llHeaderHistorial);
        // The grid adapter starts with no data and only gets lists later through updateList in
        // methodReloadList.
        adapter=new SearchAdapter(SearchActivity.this,null,SearchActivity.this);
        listResultados.setAdapter(adapter);

        // cargamos el lvBusquedas y el historial
        listHistorial = config.getListOfItems(TAG_BUSQUEDAS);
        historialAdapter = new HistorialAdapter(SearchActivity.this,listHistorial,this);
        lvBusquedas.setAdapter(historialAdapter);
        // Sets the initial state: a non-empty history shows the list, clear button and header,
        // while an empty one shows only the happy face.
        if(listHistorial.size()!=0){
            setViewsVisibility(View.VISIBLE,lvBusquedas,btnLimpiar,header);
            setViewsVisibility(View.GONE,msgFace,iviSadFace);

        }else{
            setViewsVisibility(View.VISIBLE,iviSadFace);
            setViewsVisibility(View.GONE,listResultados,lvBusquedas,header);
            iviSadFace.setVisibility(View.VISIBLE);
            iviSadFace.setImageResource(R.drawable.happy_face);
        }

        // Clearing asks for confirmation first, and only the positive button empties the history.
        btnLimpiar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    AlertDialog alert = new AlertDialog.Builder(SearchActivity.this).create();
                    alert.setTitle(getString(R.string.app_name));
                    alert.setIcon(R.drawable.newlogohead2);
                    alert.setCancelable(true);
                    alert.setMessage(getString(R.string.deleteAllHistorial));

                    alert.setButton(AlertDialog.BUTTON_POSITIVE, "Si",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // Clears the list in place rather than replacing it,
                                        // because the adapter and the other handlers hold this
                                        // same list object; it is then saved and the adapter
                                        // refreshed before switching to the empty placeholder.
                                        listHistorial.clear();
                                        config.setListOfItems(listHistorial,TAG_BUSQUEDAS);
                                        historialAdapter.updateList(listHistorial);

                                        setViewsVisibility(View.GONE,btnLimpiar,header,listResultados,lvBusquedas);
                                        setViewsVisibility(View.VISIBLE,msgFace,iviSadFace);
                                        msgFace.setText(getString(R.string.msg_search_init));
                                        iviSadFace.setImageResource(R.drawable.happy_face);

                                    } catch (Exception e) {
                                    }
                                }
                            });
                    alert.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    alert.show();
                } catch (Exception e) {
                }
            }
        });
        // The search field is part of a custom action-bar view inflated here, so it is looked up
        // in viewOk rather than in the activity layout.
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View viewOk = mInflater.inflate(R.layout.search, null);

        actionBar.setCustomView(viewOk);

        etSearch= (EditText)viewOk.findViewById(R.id.etSearch);

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {
                // Cancelling on every edit means only the task started for the latest text is left
                // running; AsyncTask does not call onPostExecute for a cancelled task.
                if(task!=null){
                    task.cancel(true);
                }
            }

            @Override
            public void onTextChanged(CharSequence query, int start, int before, int count) {
                int length = query.length();
                // Empty text restores the idle state: the history if there is any, otherwise the
                // happy-face prompt.
                if (length == 0) {
                    setViewsVisibility(View.GONE,msgFace,listResultados,iviBorrar,progressBar);
                    if(listHistorial.size()==0) {
                        iviSadFace.setImageResource(R.drawable.happy_face);
                        msgFace.setText(getString(R.string.msg_search_init));
                        setViewsVisibility(View.VISIBLE,msgFace,iviSadFace);
                        setViewsVisibility(View.GONE,listResultados,header,lvBusquedas);
                    }else{
                        setViewsVisibility(View.GONE,msgFace,iviSadFace);
                        setViewsVisibility(View.VISIBLE,header,lvBusquedas,btnLimpiar);//se tiene que poner un boton para limpiar
                    }

                } else {
                    setViewsVisibility(View.VISIBLE,iviBorrar);
                    // Searching starts at three characters, so "ab" only shows the clear icon
                    // while "abc" hides the other views and starts a task. Without connectivity
                    // the task still runs, but the error message is shown instead of the progress
                    // bar.
                    if(length>=3){
                        setViewsVisibility(View.GONE,lvBusquedas,iviSadFace,msgFace,listResultados,btnLimpiar,header);
                        if (config.chkStatus()) {
                            setViewsVisibility(View.VISIBLE,progressBar);
                        } else {
                            msgFace.setText(R.string.txt_error_internet);
                            setViewsVisibility(View.VISIBLE,msgFace,iviSadFace);
                        }
                        task = new SearchMessageTask(query.toString());
                        task.execute();
                    }
                }

            }
        });
        // Takes the clear icon from the action-bar view, replacing the reference found in the
        // activity layout, so the listener below and later visibility changes act on the
        // action-bar icon.
        iviBorrar = (ImageView)viewOk.findViewById(R.id.iviCancel);
        iviBorrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires the text watcher, whose beforeTextChanged cancels any
                // running task and whose onTextChanged sees length 0.
                etSearch.setText("");
                setViewsVisibility(View.GONE,iviBorrar,progressBar);

                if(listHistorial.size()==0) {
                    iviSadFace.setImageResource(R.drawable.happy_face);
                    msgFace.setText(getString(R.string.msg_search_init));
                    setViewsVisibility(View.VISIBLE,iviSadFace,msgFace);
                    setViewsVisibility(View.GONE,listResultados,lvBusquedas,header);
                    setViewsVisibility(View.GONE,listResultados,lvBusquedas,header);
                }else{
                    setViewsVisibility(View.GONE,msgFace,iviSadFace);
                    setViewsVisibility(View.VISIBLE,header,lvBusquedas,btnLimpiar);//se tiene que poner un boton para limpiar
                }
                etSearch.requestFocus();
                // Requesting focus and showing the soft keyboard lets the user type a new query
                // straight away.
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(etSearch, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        setGridColumnsWidth();
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        lvBusquedas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Moves the chosen history entry to the front: with [A, B, C], tapping C gives [C,
                // A, B], which is saved before the detail screen opens.
                SearchResultBean searchBean = listHistorial.get(i);
                listHistorial.remove(i);
                listHistorial.add(0,searchBean);
                try {
                    config.setListOfItems(listHistorial,TAG_BUSQUEDAS);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openDetallePelicula(searchBean);
            }
        });
    }
    /**
     * Applies one visibility constant to each view passed; the order of the views makes no
     * difference.
     */
    public void setViewsVisibility(int visibility,View... views){
        for (View view : views){
            view.setVisibility(visibility);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        setGridColumnsWidth();
        // Refreshes the history display when the screen returns, so entries added by
        // actionClickMovieSearch before the detail screen opened are shown.
        historialAdapter.updateList(listHistorial);
        AnalyticsManager.sendScreen("Search", ((Configuracion) this.getApplicationContext()).getTracker());
    }
    public void setGridColumnsWidth() {
    }

    /**
     * Runs on the UI thread with the capped results. For an empty list the query replaces '#' in
     * the no-results text, so a search for "xyz" shows that word in the message.
     */
    public void methodReloadList(List<SearchResultBean> lstSalida, String value) {
        if(lstSalida.size()==0){
            msgFace.setText(getString(R.string.no_resultados_).replace("#",value));
            setViewsVisibility(View.VISIBLE,iviSadFace,msgFace);
            setViewsVisibility(View.GONE,listResultados,lvBusquedas,header);
            iviSadFace.setImageResource(R.drawable.sad_face);
        }else {
            listResultados.setVisibility(View.VISIBLE);
            setViewsVisibility(View.GONE,iviSadFace,msgFace,lvBusquedas,header);
            adapter.updateList(lstSalida);
        }
    }
    /**
     * Sends one POST search off the UI thread and parses the reply back on it; value keeps the
     * query text the task was created with.
     */
    private class SearchMessageTask extends AsyncTask<Void, Void, String> {
        String value;
        public SearchMessageTask(String value) {
            this.value=value;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Any exception during the request returns null, which the JSON parsing in
            // onPostExecute then rejects.
            String respuesta = null;
            try {
                String link = "https://rest.api-host.example/"+ getString(R.string.url_buscar_pelicula);
                Map<String, String> parametros = new HashMap<String, String>();
                // The token is added only when one is stored, while query and country are always
                // sent.
                if(PreferencesManager.getToken()!=null){
                    parametros.put("token",PreferencesManager.getToken());
                }
                parametros.put("query",value);
                parametros.put("country",PreferencesManager.getCurrentCountry());
                PapayaService service = PapayaService.getInstance();
                respuesta = service.getDataPOST(link, parametros);
            } catch (Exception e) {
                return null;
            }
            return respuesta;
        }

        @Override
        protected void onPostExecute(String respuesta) {
            try {
                // Expects a JSON object with a "movies" array. A null or differently shaped reply
                // throws before any view changes, and the exception is only logged.
                JSONObject response = new JSONObject(respuesta);
                JSONArray jsonarray= response.getJSONArray("movies");
                int countResults = jsonarray.length();
                int countMaxAllowed = 0;
                List<SearchResultBean> lstSalida = new ArrayList<SearchResultBean>();
                progressBar.setVisibility(View.GONE);
                // countMaxAllowed counts the items added, so with 45 movies the loop adds 30 and
                // breaks at i = 30.
                for (int i = 0; i < countResults; i++) {
                    if(countMaxAllowed<MAX_RESULTS_ALLOWED){
                        JSONObject oneitem = jsonarray.getJSONObject(i);
                        SearchResultBean resultBean = new SearchResultBean();
                        resultBean.readJsonSearch(oneitem);
                        lstSalida.add(resultBean);
                        countMaxAllowed++;
                    }else{
                        break;
                    }
                }
                methodReloadList(lstSalida,value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Puts the movie at the front of the history only if no entry has the same id, then opens the
     * detail screen either way. Save errors are swallowed so that navigation still happens.
     */
    @Override
    public void actionClickMovieSearch(SearchResultBean searchMessageBean) {
        boolean repeatInHistorial=false;
        for (int i = 0; i < listHistorial.size(); i++) {
            if(listHistorial.get(i).id.equals(searchMessageBean.id)){
                repeatInHistorial=true;
                break;
            }
        }
        if(!repeatInHistorial){
            listHistorial.add(0,searchMessageBean);
            try {
                config.setListOfItems(listHistorial, TAG_BUSQUEDAS);
            } catch (Exception e) {}
        }
        openDetallePelicula(searchMessageBean);
    }
    /**
     * Passes the id, the name and the in-detail flag to the detail screen. The poster URL is sized
     * to the movie item width and added only when the result has an image path.
     */
    public void openDetallePelicula(SearchResultBean searchMessageBean) {
        String movieId = searchMessageBean.id;
        String title = searchMessageBean.nombre;
        String movieUrlImage = searchMessageBean.urlImagen;


        Intent intent = new Intent(this, MovieDetailActivity.class);
        intent.putExtra("movieId", movieId);
        intent.putExtra("movieName", title);
        intent.putExtra("movieInDetail", true);

        if (movieUrlImage != null) {
            intent.putExtra("moviePoster", PapayaUtil.getURLMovie(movieUrlImage, getResources().getDimensionPixelSize(R.dimen.movie_item_width)));
        }
        startActivity(intent);
    }
    /**
     * Uses the text of the tapped TextView as the query: it is copied into the search field, which
     * fires the text watcher, and a task is started directly for that text whatever its length.
     */
    public void buscarPelicula(View view) {
        TextView btnBuscar = (TextView) view ;
        etSearch.setText(btnBuscar.getText().toString());
        task = new SearchMessageTask(btnBuscar.getText().toString());
        task.execute();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the grid adapter's reference to its result list when the screen is destroyed.
        adapter.listaCartelera=null;
        System.gc();
    }

    @Override
    public void actionClickDeleteFromHistorial(SearchResultBean resultBean) {
        // The loop keeps the last index whose id matches; -1 means no match, and then nothing is
        // changed or saved.
        int position = -1;
        int sizeList = listHistorial.size();
        for (int i = 0; i < sizeList; i++) {
            if(resultBean.id.equals(listHistorial.get(i).id)){
                position=i;
            }
        }
        if(position>=0){
            try {
                listHistorial.remove(position);
                config.setListOfItems(listHistorial,TAG_BUSQUEDAS);
                historialAdapter.updateList(listHistorial);
                // Removing the last entry switches to the same empty placeholder that clearing the
                // whole history shows.
                if(listHistorial.size()==0){
                    setViewsVisibility(View.GONE,btnLimpiar,header,listResultados,lvBusquedas);
                    setViewsVisibility(View.VISIBLE,msgFace,iviSadFace);
                    iviSadFace.setImageResource(R.drawable.happy_face);
                    msgFace.setText(getString(R.string.msg_search_init));

                }
            } catch (JSONException e) {
            }
        }
    }
}
