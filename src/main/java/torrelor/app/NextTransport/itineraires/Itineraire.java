/*
 * Lets the user choose a departure and an arrival for an itinerary search in one of several
 * cities, then passes the built query to ItineraireListe. Typed text for either end goes to the
 * city's lookup page on a worker thread, through getDepartChoix or getArriveeChoix. A city parser
 * turns the answer into [hidden value, name] rows in mDepart_array or mDestination_array.
 * setDepart or setArrivee then either fills the field from a single row or shows a spinner of
 * choices, on the UI thread. When both selection flags are true, validateAll builds the city's
 * query, records it in the itinerary history and starts the list screen. The flags, hidden values
 * and row arrays are fields shared by worker threads and UI callbacks, and both history files on
 * external storage are re-read before every change.
 */
package torrelor.app.NextTransport.itineraires;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import torrelor.app.NextTransport.R;
import torrelor.app.NextTransport.common.FileHelper;
import torrelor.app.NextTransport.common.HorairesHelper;
import torrelor.app.NextTransport.common.UrlHelper;

/**
 * Itinerary screen built on the ActionBarSherlock activity base. It holds its tags, request and
 * menu IDs, and two fixed tables of stop names for autocompletion, one for Mulhouse and one for
 * Strasbourg. Neither table is a set: the Mulhouse one repeats names such as "Marie-Louise",
 * "Rose", "Angle" and "Traineau", and the Strasbourg one repeats "Les Halles". Code built on them
 * should not expect each name to appear only once. The Mulhouse table also keeps commas where
 * other lists would use dots, as in "A, Pare", "D,M,C," and "20 janv, ". Those texts are shown to
 * the user exactly as written.
 * <p>
 * Screen for entering a departure and an arrival, by free text, autocompletion or saved history.
 * The layout and the suggestion source depend on the city passed as "optionville".
 * <p>
 * Activity keeping two history lists as text files on external storage, one line per entry with
 * fields joined by ">>". Each change reloads the file, rebuilds the array and rewrites the whole
 * file.
 */
public class Itineraire extends SherlockActivity{

    public static final String LOG_TAG = "NextTransport";
    
    /**
     * Suffix that marks a Mulhouse stop-history name as a stop (type Ar). setDepart, setArrivee
     * and the two spinner handlers write and test the same three suffixes as literals. A stored
     * name can restore its type only while these texts match those literals exactly, including the
     * accent in "Arrêt".
     */
    private static final String histStopTag_arret = " - (Arrêt)" ;
    private static final String histStopTag_lieu = " - (Lieu public)" ;
    private static final String histStopTag_adresse = " - (Adresse)" ;

    /**
     * Request code given to startActivityForResult when ItineraireListe is launched.
     * onActivityResult has an empty switch, so nothing that screen returns is read here.
     */
    private static final int ACTIVITY_ITINERAIRE_LISTE = 0;

	public static final int NB_CHOIX_ITI = 100;
	
	// Le numero de l'operation validate bouton depart
	private static final int OPERATION_VALIDATEBUTTONDEPART = 0;	

	// Les constantes pour les destination et depart
	private static final int CONST_DEPART = 1;
	/**
	 * Parser selectors for the two ends. ParseChoixMulhouse uses type - 1 as the index into a
	 * two-part split, so these must stay 1 and 2. ParseChoixLyon also puts the number into its
	 * status text, as in "1 trouvé" for the departure.
	 */
	private static final int CONST_ARRIVEE = 2;
	
	// Menu
	private static final int ID_ACTION_VALID = 1;
	/**
	 * Menu item ids that onOptionsItemSelected switches on. They must stay distinct from each
	 * other and from android.R.id.home, which the same switch handles to close the screen.
	 */
	private static final int ID_ACTION_REINIT_HISTO = 2;
	
    // Noms d'arrets pour l'autocompletion
    private static final String[] AUTOCOMPLETETAB_MULHOUSE =
    	new String[] { "Auberge Mohn", "Vallee", "St Hubert", "Croix du Burn",
    			"Vergers", "Hirondelles", "Source", "Hofer", "Pelerins",
    			"Cure", "Oberdorf", "Campanule", "Pulversheim Mairie", "Brocante",
    			"Ecomusee", "Cite Alex", "Gendarmerie", "Bollwiller Gare",
    			"Argenson", "Elsass", "Jeune Chene", "Staffelfelden Republique",
    			"Staffelfelden Mairie", "Staffelfelden Gare", "Marie-Louise",
    			"Marie-Louise", "Tapis Volant", "Fees", "Rossalmend", "Niemerich",
    			"Ecole des Mines", "Schoenensteinbach", "Ile de France", "Angle",
    			"Ecole Anna", "Muguet", "Guebwiller", "Textile", "Irrigation",
    			"Cotonnade", "Leimbach", "Les Perches", "Guimet", "Triangle",
    			"Daensche", "Argentine", "Chateau d'Eau", "Hopital E. Muller",
    			"Breitwieser", "Belvedere", "Zuckerberg", "Zoo", "Cadets",
    			"Klein", "St Damien", "Verdun", "Conservatoire", "Bruebach",
    			"Colibris", "Merles", "Moulin", "St Imier", "Platanes",
    			"Mirabelles", "Baldersheim Mairie", "Pres", "Kuentz", "Fosse",
    			"Poudriere", "Cour Meyer", "Artisans", "Griotte", "Pole 430",
    			"Angle", "Malraux", "Millepertuis", "Rose", "Rose", "Mines",
    			"Marjolaine", "Hortensia", "Stade F, Anna", "Galafassi",
    			"Strueth", "Stade de Bourtzwiller", "Ferrier", "Transversale",
    			"Hunold", "Pfastatt Hopital", "Schoff", "Biscuiterie", "20 janv, ",
    			"Basilique", "Brasserie", "Foret", "Chevreuils", "Centre Nautique",
    			"Bois", "Colbert", "Foret Noire", "Jaures", "Rotonde",
    			"Eglise Ile Napoleon", "Zuber", "Centre Commercial", "Berne",
    			"Hollande", "Papillons", "Guillaume Tell", "Suisse", "Belgique",
    			"Luxembourg", "Espace 110", "Reunion", "Metz", "Colmar", "Debussy",
    			"Gounod", "Flandres", "Bearn", "Verte Campagne", "Kaligone",
    			"Hopital E. Muller", "Mangeney", "Buissons", "A, Pare", "Poitou",
    			"Peguy", "Vallons", "Vignerons", "Didenheim Mairie", "St Gall",
    			"25 Nov.", "Cigognes", "Gifop", "Lumiere", "Valdoie", "Schoepflin",
    			"Synagogue", "Dornach Gare", "Hirn", "Hermines", "Diables Bleus",
    			"Hartmanswiller", "Panorama", "Lilas", "Charite", "Clairval",
    			"Bourgogne", "Verdure", "Alsace", "Weiss", "Waldeck", "Bartholdi",
    			"Traversiere", "Zimmersheim", "Ecureuils", "Ermitage", "Leclerc",
    			"Porte du Miroir", "Manege", "Zu Rhein", "Zu-Rhein", "Froeningue",
    			"Croix Bleue", "Verlaine", "Michelet", "Sochaux", "Belfort",
    			"Castors", "Trois Epis", "Mer Rouge", "Technopole", "Krumnow",
    			"Seguin", "Paturage", "Musees", "kingersheim Usines", "Hoffet",
    			"Faisans", "Illzach Mairie", "Vosges", "Cimetiere Nord", "Bosquets",
    			"Rocade", "Pfastatt", "Hirschau", "Noyer", "Cimetiere Kingersheim",
    			"Rennes", "Entente", "Halle au Coton", "Mediatheque",
    			"Place de Thiers", "St Cloud", "Mesanges", "Stade Theodore",
    			"Kellermann", "Ste Barbe", "Henner", "Mine Theodore", "Bruat",
    			"De Gaulle", "Notre Dame du Chene", "St Georges", "Fey",
    			"Pont de l'Ill", "Mont Dore", "Coubertin", "Rossberg",
    			"Languedoc", "Vendee", "Resistance", "Liberation", "Ried",
    			"Jeune Bois", "Chemin Vert", "Boulogne", "Sanglier", "Cerf",
    			"Centre Integre", "Barriere", "Glycines", "St Jean",
    			"Etang", "Temple", "Rossignol", "Marguerites", "Cite Sturm",
    			"Industrie", "Ste Ursule", "Catalpa", "Passerelle", "Edouard Thierry",
    			"Kullmann", "Stade Schumacher", "Ardennes", "Kleindorf", "Reiningue",
    			"Habitat", "Lutterbach Gare", "Houblon", "Marechaux", "Chateaubriand",
    			"Lalance", "Thann", "Traineau", "Marne", "Stoessel", "Salle des Sports",
    			"Hochstatt", "Rabelais", "Osenbach", "Pleins Champs", "St Jacques",
    			"Illzach Mairie", "Gymnase", "4 Saisons", "Turgot", "Ceinture", "Tir",
    			"Franklin", "Canal Couvert", "Oberkampf", "Traineau", "Fil", "Briand",
    			"Didenheim", "Cimetiere Dornach", "Ravin", "Dumas", "Camus", "Jean Mace",
    			"Matisse", "Cezanne", "Monnet", "Collines", "Bonnes Gens", "A, Wicky",
    			"Ste-Catherine", "17 Nov.", "Magasins", "Pont d'Altkirch", "Molkenrain",
    			"Hasenrain", "Carrieres", "Banlieue", "Schultz", "Clemenceau", "Vignerons",
    			"Soleure", "Arthur Ashe", "Alpilles", "Entremont", "Oisans", "Bleuets",
    			"Coquelicots", "Narcisses", "Oeillets", "Doubs", "Kieny", "Foch", "Bourgogne",
    			"Verdure", "Alsace", "Haut Point", "Couvent", "Sierentz", "Tivoli", "Romains",
    			"Vittel", "St Malo", "Meyer", "Heros", "Maquisards", "Plaine", "Etang St,-Pierre",
    			"Nonnenbruch", "Richwiller Mairie", "Pinede", "Cite Max", "Royat", "Cite Amelie 2",
    			"Canal", "Dietwiller", "Puits", "Laurent", "Printemps", "Porte de Bale",
    			"Montaigne", "Europe Poste", "Tribunal", "Anvers", "Franklin", "Canal Couvert",
    			"Oberkampf", "Comete", "Louise", "Jean Martin", "Verriers", "Brustlein",
    			"Austerlitz", "Jonquilles", "St Exupery", "Provence", "Drouot", "Artois",
    			"Bateliers", "Barbanegre", "Vauban", "Marceau", "Cimetiere Central",
    			"Cite Wagner", "St Paul", "Lambert", "A, Schoen", "Furstenberger",
    			"Siegfried", "Lavoisier", "Comete", "Louise", "Pranard", "Seine", "Villon",
    			"Tarn", "D,M,C,", "Incorporation", "Pierrefontaine", "Meuse", "Goerich",
    			"Gay Lussac", "St Sauveur", "Fonderie", "Leclerc", "Nouveau Bassin",
    			"Lefebvre", "Nordfeld", "Mairie", "Porte Haute", "Tour Nessel", "Daguerre",
    			"Palais des sports", "Universite", "La Bruyere", "Bel Air", "Nations",
    			"Coteaux", "Chataignier", "St Nazaire", "Tuilerie", "Rattachement",
    			"Stade de Bourtzwiller", "Doller", "Musee de l'Auto", "Cite Administrative",
    			"Grand Rex", "Porte Jeune", "Republique", "Gare Centrale"};
    
    /**
     * Strasbourg stop names, each ending with the city in parentheses. Lowercased, that suffix
     * reads "(strasbourg)", one of the texts isStopPointFromCTS accepts. Some entries have two
     * spaces before the parenthesis, which makes them distinct strings from the single-space form,
     * as with the two "Hopital Civil" entries.
     */
    private static final String[] AUTOCOMPLETETAB_STRASBOURG = new String[] {
    		"Abbé de l'Epée (STRASBOURG)", "Abbé Lemire (STRASBOURG)", "Allée de l'Euro (STRASBOURG)",
    		"Alt Winmärik-Vieux Marché aux Vins (STRASBOURG)",
    		"Ancienne Douane (STRASBOURG)", "Ancienne Pharmacie  (STRASBOURG)", "Ancienne Synagogue / Les Halles (STRASBOURG)",
    		"Ankara  (STRASBOURG)", "Aristide Briand (STRASBOURG)", "Artisanat  (STRASBOURG)", "Auberge de Jeunesse (STRASBOURG)",
        	"Baillis (STRASBOURG)", "Bâle  (STRASBOURG)", "Banlieue (STRASBOURG)", "Barr (STRASBOURG)", "Bartischgut (STRASBOURG)",
        	"Bateliers (STRASBOURG)", "Belfort  (STRASBOURG)", "Beltzwoerth (STRASBOURG)", "Bergerac (STRASBOURG)", "Berstett (STRASBOURG)",
        	"Bethesda (STRASBOURG)", "Boeckel  (STRASBOURG)", "Bois Fleuri (STRASBOURG)", "Bosco (STRASBOURG)", "Bouguer (STRASBOURG)",
        	"Bourgogne (STRASBOURG)", "Brant Université (STRASBOURG)", "Brême (STRASBOURG)", "Broglie (STRASBOURG)",
        	"Bruche (STRASBOURG)", "Bruxelles (STRASBOURG)", "Bugatti  (STRASBOURG)", "Bussière (STRASBOURG)", "Canardière  (STRASBOURG)",
        	"Capucins (STRASBOURG)", "Carpe Haute (STRASBOURG)", "Catherine (STRASBOURG)", "Caves Historiques  (STRASBOURG)",
        	"Champ de Manoeuvre (STRASBOURG)", "Charles Peguy (STRASBOURG)", "Charmille (STRASBOURG)", "Cherbourg (STRASBOURG)",
        	"CHU (STRASBOURG)", "Cicéron (STRASBOURG)", "Cimetière Central (STRASBOURG)", "Cimetière Nord (STRASBOURG)",
        	"Cimetière Sud (STRASBOURG)", "Cité Administrative (STRASBOURG)", "Cité de l'Ill (STRASBOURG)", "Cité Meinau (STRASBOURG)",
        	"Cité Universitaire (STRASBOURG)", "Clémenceau (STRASBOURG)", "Clinique de l'Orangerie (STRASBOURG)",
        	"Clinique Sainte Anne (STRASBOURG)", "Clinique Sainte Odile  (STRASBOURG)", "Coehorn (STRASBOURG)",
        	"Colombes (STRASBOURG)", "Conseil des Quinze (STRASBOURG)", "Coopérative (STRASBOURG)", "Copernic (STRASBOURG)",
        	"Corbeau (STRASBOURG)", "Coucou des Bois (STRASBOURG)", "CRAV (STRASBOURG)", "CRONENBOURG (STRASBOURG)",
        	"Cronenbourg Arago (STRASBOURG)", "Cronenbourg CTS (STRASBOURG)", "Dalis (STRASBOURG)", "Dante (STRASBOURG)",
        	"Danube (STRASBOURG)", "Diaconat  (STRASBOURG)", "Dietterlin (STRASBOURG)", "Doller (STRASBOURG)",
        	"Dordogne (STRASBOURG)", "Doubs (STRASBOURG)", "Droits de l'Homme (STRASBOURG)", "Ducs d'Alsace (STRASBOURG)",
        	"Dunkerque (STRASBOURG)", "Duntzenheim (STRASBOURG)", "Elsau (STRASBOURG)", "Emailleries  (STRASBOURG)",
        	"Emile Mathis (STRASBOURG)", "Engelbreit (STRASBOURG)", "Espérance  (STRASBOURG)", "Esplanade (STRASBOURG)",
        	"Etoile  (STRASBOURG)", "Etoile Bourse (STRASBOURG)", "Etoile d'Or (STRASBOURG)", "Etoile Polygone (STRASBOURG)",
        	"Eurofret (STRASBOURG)", "Faisanderie (STRASBOURG)", "Faubourg de Pierre (STRASBOURG)", "Faubourg de Saverne (STRASBOURG)",
        	"Faubourg National-Gare (STRASBOURG)", "Fédération (STRASBOURG)", "Fischacker (STRASBOURG)", "Fort Desaix  (STRASBOURG)",
        	"Fort Louis  (STRASBOURG)", "Franche Comté (STRASBOURG)", "Frères Eberts (STRASBOURG)", "Frères Matthis  (STRASBOURG)",
        	"Fuchs am Buckel (STRASBOURG)", "Gallia (STRASBOURG)", "Gardes Forestiers (STRASBOURG)", "Gare Centrale (STRASBOURG)",
        	"Gare de Krimmeri-Meinau (STRASBOURG)", "Gare de Strasbourg-Roethig (STRASBOURG)", "Gare Routière Halles (STRASBOURG)",
        	"Général Lejeune (STRASBOURG)", "General Motors (STRASBOURG)", "Glaubitz (STRASBOURG)", "Gliesberg (STRASBOURG)",
        	"Golbery (STRASBOURG)", "Goldschmidt (STRASBOURG)", "Gravière  (STRASBOURG)", "Grüber (STRASBOURG)",
        	"Haldenbourg (STRASBOURG)", "Hautefort (STRASBOURG)", "Hautepierre Maillon (STRASBOURG)", "Hechner (STRASBOURG)",
        	"Henri Frenay (STRASBOURG)", "Hohwart (STRASBOURG)", "Homme de Fer (STRASBOURG)", "Hopital Civil  (STRASBOURG)",
        	"Hopital Civil (STRASBOURG)", "Hopital de Hautepierre (STRASBOURG)", "Horace (STRASBOURG)", "Hotel de Police (STRASBOURG)",
        	"Hotel du Département (STRASBOURG)", "Ile de France (STRASBOURG)", "Ingold (STRASBOURG)", "Jacob (STRASBOURG)",
        	"Jardin Des Deux Rives Vers Kehl  (STRASBOURG)", "Jardins Des Deux Rives (STRASBOURG)", "Jardins Des Deux Rives De Kehl  (STRASBOURG)",
        	"Jean Jaures (STRASBOURG)", "Jean Monnet  (STRASBOURG)", "Jean Moulin (STRASBOURG)", "Jésuites (STRASBOURG)",
        	"Karine (STRASBOURG)", "Kibitzenau (STRASBOURG)", "Kibitzenau Parking  (STRASBOURG)", "Kiefer (STRASBOURG)",
        	"Klebsau (STRASBOURG)", "Koenigshoffen Hohberg (STRASBOURG)", "Krutenau (STRASBOURG)", "La Rochelle (STRASBOURG)",
        	"Laiterie (STRASBOURG)", "Lamey (STRASBOURG)", "Lamproie (STRASBOURG)", "Landsberg (STRASBOURG)",
        	"Langstross/Grand Rue (STRASBOURG)", "Lazaret (STRASBOURG)", "Lefèbvre (STRASBOURG)", "Les Halles (STRASBOURG)",
        	"Les Halles (STRASBOURG)", "Les Halles Sébastopol  (STRASBOURG)", "l'Escale (STRASBOURG)", "Liberté (STRASBOURG)",
        	"Louis Loucheur (STRASBOURG)", "Lycée Couffignal (STRASBOURG)", "Lycée Jean Monnet (STRASBOURG)",
        	"Lycée Kléber (STRASBOURG)", "Lycée Marcel Rudloff (STRASBOURG)", "Lycée Pasteur (STRASBOURG)",
        	"Lyon-Pasteur (STRASBOURG)", "Marcel Pagnol (STRASBOURG)", "Marne (STRASBOURG)", "Martin Schongauer (STRASBOURG)",
        	"Mathieu Zell (STRASBOURG)", "Meinau (STRASBOURG)", "Michel Ange (STRASBOURG)", "Mitterrand (STRASBOURG)",
        	"Molkenbronn (STRASBOURG)", "Montagne Verte (STRASBOURG)", "Montesquieu (STRASBOURG)", "Moulin (STRASBOURG)",
        	"Mulhouse (STRASBOURG)", "Murhof (STRASBOURG)", "Musau (STRASBOURG)", "Musée d'Art Moderne (STRASBOURG)",
        	"Neudorf Gravière (STRASBOURG)", "Neudorf Marché (STRASBOURG)", "Neuhof Corps Européen (STRASBOURG)",
        	"Neuhof Eglise (STRASBOURG)", "Neuhof Ganzau (STRASBOURG)", "Neuhof Lorient (STRASBOURG)",
        	"Neuhof Rodolphe Reuss (STRASBOURG)", "Neuhof Stéphanie (STRASBOURG)", "Neuve (STRASBOURG)",
        	"Nid de Cigognes (STRASBOURG)", "Nouvel Hopital Civil  (STRASBOURG)", "Obernai (STRASBOURG)",
        	"Obernai-Lyon (STRASBOURG)", "Observatoire (STRASBOURG)", "Observatoire (blvd Leblois)  (STRASBOURG)",
        	"Orangerie (STRASBOURG)", "Orbey (STRASBOURG)", "Orpailleurs (STRASBOURG)", "Palais de l'Europe (STRASBOURG)",
        	"Palais des Fêtes (STRASBOURG)", "Palerme (STRASBOURG)", "Papeterie (STRASBOURG)", "Parc du Contade (STRASBOURG)",
        	"Parlement Européen (STRASBOURG)", "Pavillon Leriche  (STRASBOURG)", "Petit Rhin (STRASBOURG)", "Pfister (STRASBOURG)",
        	"Phalsbourg (STRASBOURG)", "Philippe Thys  (STRASBOURG)", "Place Arnold (STRASBOURG)", "Place de Pierre (STRASBOURG)",
        	"Place de Wattwiller (STRASBOURG)", "Place des Colombes (STRASBOURG)", "Place des Romains (STRASBOURG)",
        	"Plaine des Bouchers (STRASBOURG)", "Poincaré  (STRASBOURG)", "Polygone (STRASBOURG)", "Pont d'Anvers (STRASBOURG)",
        	"Pont de Pierre (STRASBOURG)", "Pont des Vosges (STRASBOURG)", "Pont du Rhin (STRASBOURG)",
        	"Pont Kuss (STRASBOURG)", "Pont Schuhansen (STRASBOURG)", "Pont Vauban (STRASBOURG)",
        	"Port du Rhin (STRASBOURG)", "Porte de l'Hopital (STRASBOURG)", "Quartier des Quinze (STRASBOURG)",
        	"Rathsamhausen  (STRASBOURG)", "Rembrandt (STRASBOURG)", "République (STRASBOURG)", "Rhin  (STRASBOURG)",
        	"Rhin Tortu (STRASBOURG)", "Riehl (STRASBOURG)", "Rieth (STRASBOURG)", "Rives de l'Aar (STRASBOURG)",
        	"Robertsau Boecklin (STRASBOURG)", "Robertsau Chasseurs (STRASBOURG)", "Robertsau Eglise (STRASBOURG)",
        	"Robertsau Renaissance (STRASBOURG)", "Robertsau Sainte Anne (STRASBOURG)", "Roethig (STRASBOURG)",
        	"Romains (STRASBOURG)", "Rome (STRASBOURG)", "Rotonde (STRASBOURG)", "Rotonde Li 17 Arr  (STRASBOURG)",
        	"Rue De Plobsheim  (STRASBOURG)", "Saint Antoine (STRASBOURG)", "Saint Christophe (STRASBOURG)", "Saint Dié  (STRASBOURG)",
        	"Saint Florent (STRASBOURG)", "Saint François (STRASBOURG)", "Saint Gall (STRASBOURG)",
        	"Saint Guillaume (STRASBOURG)", "Saint Ignace (STRASBOURG)", "Saint Julien  (STRASBOURG)", "Saint Léon  (STRASBOURG)",
        	"Saint Maurice (STRASBOURG)", "Saint Nazaire (STRASBOURG)", "Saint Nicolas (STRASBOURG)", "Saint Thomas (STRASBOURG)",
        	"Sainte Aurélie (STRASBOURG)", "Sainte Hélène (STRASBOURG)", "Sainte Marguerite (STRASBOURG)", "Schluthfeld (STRASBOURG)",
        	"Schnockeloch (STRASBOURG)", "Schott (STRASBOURG)", "Schulmeister (STRASBOURG)", "Schuman  (STRASBOURG)",
        	"Sécurité Sociale (STRASBOURG)", "Soultz (STRASBOURG)", "Stade Michel Walter (STRASBOURG)", "Starlette (STRASBOURG)",
        	"Stutzheim (STRASBOURG)", "Tauler (STRASBOURG)", "Tintoret  (STRASBOURG)", "Titien (STRASBOURG)", "Travail (STRASBOURG)",
        	"Tribunal (STRASBOURG)", "Universités (STRASBOURG)", "Unterelsau (STRASBOURG)", "Vanneaux (STRASBOURG)",
        	"Verdon (STRASBOURG)", "Verdun (STRASBOURG)", "Virgile (STRASBOURG)", "Vosges Oberlin (STRASBOURG)",
        	"Wacken (STRASBOURG)", "Wagner (STRASBOURG)", "Wattwiller  (STRASBOURG)", "Weeber (STRASBOURG)",
        	"Welsch (STRASBOURG)", "Wilson (STRASBOURG)", "Winston Churchill (STRASBOURG)", "Wissembourg (STRASBOURG)",
        	"Ypres (STRASBOURG)", "Ziegelau  (STRASBOURG)"};


	//Base de donnees de villes d'Alsace et alentours pour autocompletion lors de la selection de depart/arrivee
	private static final String[] AUTOCOMPLETETAB_VIALSACE = new String[] {
		"ABBEVILLERS",
		"ABLAINCOURT PRESSOIRE",
		"ABRESCHVILLER",
		"ACHEN",
		"ACHENHEIM",
		"ADAMSWILLER",
		"AGDE",
		"AIX-EN-PROVENCE",
		"ALBE",
		"ALBESTROFF",
		"ALGOLSHEIM",
		"ALLARMONT",
		"ALLENJOIE",
		"ALLENWILLER",
		"ALSTING",
		"ALTECKENDORF",
		"ALTENACH",
		"ALTENBACH",
		"ALTENHEIM",
		"ALTENSTADT",
		"ALTKIRCH",
		"ALTORF",
		"ALTRIPPE",
		"ALTWILLER",
		"AMBERIEU-EN-BUGEY",
		"AMMERSCHWIHR",
		"AMMERZWILLER",
		"AMONT ET EFFRENEY",
		"ANCERVILLER",
		"ANDELNANS",
		"ANDLAU",
		"ANDOLSHEIM",
		"ANGEOT",
		"ANGERS",
		"ANGOMONT",
		"ANGOULEME",
		"ANJOUTEY",
		"ANOULD",
		"ANTIBES",
		"APPENWIHR",
		"ARBOUANS",
		"ARGELES-SUR-MER",
		"ARGIESANS",
		"ARLES",
		"ARLON",
		"ARRAS",
		"ARRENTES DE CORCIEUX",
		"ARTOLSHEIM",
		"ARTZENHEIM",
		"ARZVILLER",
		"ASCHBACH",
		"ASPACH",
		"ASPACH",
		"ASPACH-LE-BAS",
		"ASPACH-LE-HAUT",
		"ASSENONCOURT",
		"ASSWILLER",
		"ATTENSCHWILLER",
		"AUBURE",
		"AUDINCOURT",
		"AUENHEIM",
		"AURAY",
		"AUTRECHENE",
		"AUTREPIERRE",
		"AUXELLES HAUT",
		"AUXELLES-BAS",
		"AUXONNE",
		"AVENHEIM",
		"AVIGNON",
		"AVOLSHEIM",
		"AZOUDANGE",
		"BADEVEL",
		"BADONVILLER",
		"BAERENDORF",
		"BAERENTHAL",
		"BALBRONN",
		"BALDENHEIM",
		"BALDERSHEIM",
		"BALGAU",
		"BALLERSDORF",
		"BALSCHWILLER",
		"BALTZENHEIM",
		"BAN DE LAVELINE",
		"BAN DE SAPT",
		"BANTZENHEIM",
		"BANVILLARS",
		"BANYULS-SUR-MER",
		"BARBAS",
		"BARBEY SEROUX",
		"BARCHAIN",
		"BAREMBACH",
		"BARR",
		"BARST",
		"BAR-SUR-AUBE",
		"BARTENHEIM",
		"BARTENHEIM-LA-CHAUSSEE",
		"BASSE RENTGEN",
		"BASSEMBERG",
		"BASSE-SUR-LE RUPT",
		"BASSING",
		"BATTENHEIM",
		"BATZENDORF",
		"BAVILLIERS",
		"BAYONNE",
		"BEAUCOURT",
		"BEBING",
		"BEBLENHEIM",
		"BEHLENHEIM",
		"BEHREN-LES-FORBACH",
		"BEINHEIM",
		"BELFAHY",
		"BELFORT",
		"BELLEFOSSE",
		"BELLEMAGNY",
		"BELLES FORETS",
		"BELMONT",
		"BELONCHAMP",
		"BELVAL",
		"BENDORF",
		"BENESTROFF",
		"BENFELD",
		"BENING-LES-SAINT-AVOLD",
		"BENNWIHR",
		"BENNWIHR GARE",
		"BERENTZWILLER",
		"BERG",
		"BERGBIETEN",
		"BERGHEIM",
		"BERGHOLTZ",
		"BERGHOLTZ ZELL",
		"BERIG VINTRANGE",
		"BERLING",
		"BERMERING",
		"BERMONT",
		"BERNARDSWILLER",
		"BERNARDVILLE",
		"BERNOLSHEIM",
		"BERNWILLER",
		"BERRWILLER",
		"BERSTETT",
		"BERSTHEIM",
		"BERTHELMING",
		"BERTRAMBOIS",
		"BERTRICHAMPS",
		"BERTRIMOUTIER",
		"BESANCON",
		"BESSONCOURT",
		"BETHONCOURT",
		"BETHONVILLIERS",
		"BETSCHDORF",
		"BETTBORN",
		"BETTENDORF",
		"BETTING-LES-SAINT-AVOLD",
		"BETTLACH",
		"BETTVILLER",
		"BETTWILLER",
		"BEULOTTE SAINT-LAURENT",
		"BEZANNES",
		"BEZIERS",
		"BIARRITZ",
		"BIBLISHEIM",
		"BICKENHOLTZ",
		"BIDESTROFF",
		"BIDING",
		"BIEDERTHAL",
		"BIESHEIM",
		"BIETLENHEIM",
		"BIFFONTAINE",
		"BILWISHEIM",
		"BILZHEIM",
		"BINDERNHEIM",
		"BINING",
		"BIONVILLE",
		"BIRKENWALD",
		"BIRLENBACH",
		"BISCHHEIM",
		"BISCHHOLTZ",
		"BISCHOFFSHEIM",
		"BISCHTROFF-SUR-SARRE",
		"BISCHWIHR",
		"BISCHWILLER",
		"BISEL",
		"BISSERT",
		"BISTROFF",
		"BITCHE",
		"BITSCHHOFFEN",
		"BITSCHWILLER-LES-THANN",
		"BLAESHEIM",
		"BLAMONT",
		"BLANCHERUPT",
		"BLIENSCHWILLER",
		"BLIES EBERSING",
		"BLIES GUERSVILLER",
		"BLIESBRUCK",
		"BLODELSHEIM",
		"BLOTZHEIM",
		"BOERSCH",
		"BOESENBIESEN",
		"BOIS DE CHAMP",
		"BOLLWILLER",
		"BOLSENHEIM",
		"BONDEVAL",
		"BOOFZHEIM",
		"BOOTZHEIM",
		"BORDEAUX",
		"BORON",
		"BOSSELSHAUSEN",
		"BOSSENDORF",
		"BOTANS",
		"BOURBACH-LE-BAS",
		"BOURBACH-LE-HAUT",
		"BOURG",
		"BOURG BRUCHE",
		"BOURG SOUS CHATELET",
		"BOURGALTROFF",
		"BOURG-EN-BRESSE",
		"BOURGFELDEN",
		"BOURGHEIM",
		"BOUROGNE",
		"BOURSCHEID",
		"BOURTZWILLER",
		"BOUSBACH",
		"BOUSSEVILLER",
		"BOUXWILLER",
		"BOUXWILLER",
		"BREBOTTE",
		"BRECHAUMONT",
		"BRECHLINGEN",
		"BREIDENBACH",
		"BREISACH AM RHEIN",
		"BREITENAU",
		"BREITENBACH",
		"BREITENBACH",
		"BREMENIL",
		"BREMMELBACH",
		"BRETAGNE",
		"BRETTEN",
		"BREUSCHWICKERSHEIM",
		"BREVILLIERS",
		"BRINCKHEIM",
		"BRINIGHOFFEN",
		"BROGNARD",
		"BROUDERDORFF",
		"BROUVILLER",
		"BRUEBACH",
		"BRUMATH",
		"BRUNSTATT",
		"BUC",
		"BUETHWILLER",
		"BUHL",
		"BUHL",
		"BUHL LORRAINE",
		"BURBACH",
		"BURNEVILLERS",
		"BURNHAUPT-LE-BAS",
		"BURNHAUPT-LE-HAUT",
		"BUSCHWILLER",
		"BUSSANG",
		"BUST",
		"BUSWILLER",
		"BUTTEN",
		"CAMP D'OBERHOFFEN",
		"CANAL",
		"CANNES",
		"CAPPEL",
		"CARSPACH",
		"CELLES-SUR-PLAINE",
		"CERBERE",
		"CERNAY",
		"CHAGEY",
		"CHALAMPE",
		"CHALONS-EN-CHAMPAGNE",
		"CHALON-SUR-SAONE",
		"CHALONVILLARS",
		"CHAMPAGNEY",
		"CHAMPDRAY",
		"CHAMPENAY",
		"CHARBES",
		"CHARMOIS",
		"CHASSENEUIL DU POITOU",
		"CHATAS",
		"CHATENOIS",
		"CHATENOIS-LES-FORGES",
		"CHAUMONT",
		"CHAUX",
		"CHAVANATTE",
		"CHAVANNES-LES-GRANDS",
		"CHAVANNES-SUR-L ETANG",
		"CHENEBIER",
		"CHESSY",
		"CHEVREMONT",
		"CHOISY-LE-ROI",
		"CINEY",
		"CIREY-SUR-VEZOUZE",
		"CLEEBOURG",
		"CLEFCY",
		"CLEURIE",
		"CLIMBACH",
		"COCHEREN",
		"COINCHES",
		"COLLIOURE",
		"COLLONGES LES BEVY",
		"COLMAR",
		"COLROY-LA-GRANDE",
		"COLROY-LA-ROCHE",
		"COMBRIMONT",
		"CONFLANS SAINTE-HONORINE",
		"CONTHIL",
		"CORCIEUX",
		"CORNIMONT",
		"CORRAVILLERS",
		"COSSWILLER",
		"COURCELLES",
		"COURCELLES-LES-MONTBELIAR",
		"COURTAVON",
		"COURTELEVANT",
		"CRASTATT",
		"CRAVANCHE",
		"CROETTWILLER",
		"CROIX",
		"CULMONT",
		"CUNELIERES",
		"CUTTING",
		"DABO",
		"DACHSTEIN",
		"DAHLENHEIM",
		"DALHUNDEN",
		"DAMBACH",
		"DAMBACH-LA-VILLE",
		"DAMBENOIS",
		"DAMPIERRE-LES-BOIS",
		"DANGOLSHEIM",
		"DANJOUTIN",
		"DANNE-ET-QUATRE-VENTS",
		"DANNELBOURG",
		"DANNEMARIE",
		"DANNEMARIE",
		"DASLE",
		"DAUBENSAND",
		"DAUENDORF",
		"DAX",
		"DEHLINGEN",
		"DELLE",
		"DENIPAIRE",
		"DENNEY",
		"DESSELING",
		"DESSENHEIM",
		"DETTWILLER",
		"DIANE CAPELLE",
		"DIDENHEIM",
		"DIEBLING",
		"DIEBOLSHEIM",
		"DIEDENDORF",
		"DIEFFENBACH-AU-VAL",
		"DIEFFENBACH-LES-WOERTH",
		"DIEFFENTHAL",
		"DIEFMATTEN",
		"DIEMERINGEN",
		"DIETWILLER",
		"DIEUZE",
		"DIFFEMBACH-LES-HELLIMER",
		"DIJON",
		"DIMBSTHAL",
		"DINGSHEIM",
		"DINSHEIM",
		"DOLE",
		"DOLLEREN",
		"DOLVING",
		"DOMEVRE-SUR-VEZOUZE",
		"DOMFESSEL",
		"DOMMARTIN-LES-REMIREMONT",
		"DOMNON-LES-DIEUZE",
		"DONNENHEIM",
		"DORANS",
		"DORLISHEIM",
		"DORNACH",
		"DOSSENHEIM-KOCHERSBERG",
		"DOSSENHEIM-SUR-ZINSEL",
		"DOUAI",
		"DRACHENBRONN BIRLENBACH",
		"DRULINGEN",
		"DRUSENHEIM",
		"DUNTZENHEIM",
		"DUPPIGHEIM",
		"DURLINSDORF",
		"DURMENACH",
		"DURNINGEN",
		"DURRENBACH",
		"DURRENENTZEN",
		"DURSTEL",
		"DUTTLENHEIM",
		"EBERBACH SELTZ",
		"EBERBACH WOERTH",
		"EBERSHEIM",
		"EBERSMUNSTER",
		"ECHAVANNE",
		"ECHENANS SOUS MONT VAUDOI",
		"ECHERY",
		"ECKARTSWILLER",
		"ECKBOLSHEIM",
		"ECKWERSHEIM",
		"ECROMAGNY",
		"EGLINGEN",
		"EGUELSHARDT",
		"EGUENIGUE",
		"EGUISHEIM",
		"EHNWIHR",
		"EICHHOFFEN",
		"ELBACH",
		"ELNE",
		"ELOIE",
		"ELSENHEIM",
		"EMLINGEN",
		"ENCHENBERG",
		"ENGENTHAL",
		"ENGWILLER",
		"ENSISHEIM",
		"ENTRE DEUX EAUX",
		"ENTZHEIM",
		"EPFIG",
		"EPINAY-SUR-SEINE",
		"EPPING",
		"ERCHING",
		"ERCKARTSWILLER",
		"ERGERSHEIM",
		"ERMONT",
		"ERNESTVILLER",
		"ERNOLSHEIM-BRUCHE",
		"ERNOLSHEIM-LES-SAVERNE",
		"ERREVET",
		"ERSTEIN",
		"ERSTROFF",
		"ESCHAU",
		"ESCHBACH",
		"ESCHBACH AU VAL",
		"ESCHBOURG",
		"ESCHENTZWILLER",
		"ESCHWILLER",
		"ESMOULIERES",
		"ESSERT",
		"ETEIMBES",
		"ETIVAL CLAIREFONTAINE",
		"ETOBON",
		"ETTENDORF",
		"ETTING",
		"ETUEFFONT",
		"ETUPES",
		"ETZLING",
		"EVETTE SALBERT",
		"EXINCOURT",
		"EYWILLER",
		"FALKWILLER",
		"FAREBERSVILLER",
		"FARSCHVILLER",
		"FAUCOGNEY ET-LA-MER",
		"FAVEROIS",
		"FECHE L'EGLISE",
		"FEGERSHEIM",
		"FELDBACH",
		"FELDKIRCH",
		"FELLERING",
		"FELON",
		"FENETRANGE",
		"FENNEVILLER",
		"FERDRUPT",
		"FERRETTE",
		"FESCHES-LE-CHATEL",
		"FESSENHEIM",
		"FESSENHEIM-LE-BAS",
		"FISLIS",
		"FLAXLANDEN",
		"FLEISHEIM",
		"FLEXBOURG",
		"FLORIMONT",
		"FOLGENSBOURG",
		"FOLKLING",
		"FONTAINE",
		"FONTENELLE",
		"FORBACH",
		"FORSTFELD",
		"FORSTHEIM",
		"FORT-LOUIS",
		"FORTSCHWIHR",
		"FOUCHY",
		"FOUDAY",
		"FOULCREY",
		"FOUSSEMAGNE",
		"FRAHIER ET CHATEBIER",
		"FRAIS",
		"FRAIZE",
		"FRANCALTROFF",
		"FRANCONVILLE",
		"FRANKEN",
		"FRANOIS",
		"FRAPELLE",
		"FRAQUELFING",
		"FRAUENBERG",
		"FRECONRUPT",
		"FRELAND",
		"FREMESTROFF",
		"FREMONVILLE",
		"FRESSE",
		"FRESSE-SUR-MOSELLE",
		"FREYBOUSE",
		"FREYMING MERLEBACH",
		"FRIBOURG",
		"FRIEDOLSHEIM",
		"FRIESEN",
		"FRIESENHEIM",
		"FROENINGEN",
		"FROESCHWILLER",
		"FROHMUHL",
		"FROIDEFONTAINE",
		"FULLEREN",
		"FURCHHAUSEN",
		"FURDENHEIM",
		"GALFINGUE",
		"GAMBSHEIM",
		"GARREBOURG",
		"GEISHOUSE",
		"GEISPITZEN",
		"GEISPOLSHEIM",
		"GEISWASSER",
		"GEISWILLER",
		"GELUCOURT",
		"GEMAINGOUTTE",
		"GEMBLOUX",
		"GENLIS",
		"GENNEVILLIERS",
		"GERARDMER",
		"GERBAMONT",
		"GERBEPAL",
		"GERSTHEIM",
		"GERTWILLER",
		"GEUDERTHEIM",
		"GILDWILLER",
		"GIMBRETT",
		"GINGSHEIM",
		"GIROMAGNY",
		"GIVRYCOURT",
		"GLAY",
		"GLERE",
		"GOERLINGEN",
		"GOERSDORF",
		"GOETZENBRUCK",
		"GOGNEY",
		"GOLDBACH ALTENBACH",
		"GOMMERSDORF",
		"GONDREXANGE",
		"GOSSELMING",
		"GOTTENHOUSE",
		"GOTTESHEIM",
		"GOUGENHEIM",
		"GOXWILLER",
		"GRAND CHARMONT",
		"GRANDFONTAINE",
		"GRANDRUPT",
		"GRANDVILLARS",
		"GRANGES-SUR-VOLOGNE",
		"GRASSENDORF",
		"GRAUFTHAL",
		"GRENDELBRUCH",
		"GRENING",
		"GRENTZINGEN",
		"GRESSWILLER",
		"GRIES",
		"GRIESBACH",
		"GRIESBACH AU VAL",
		"GRIESBACH-LE-BASTBERG",
		"GRIESHEIM-PRES-MOLSHEIM",
		"GRIESHEIM-SUR-SOUFFEL",
		"GROS REDERCHING",
		"GROSBLIEDERSTROFF",
		"GROSMAGNY",
		"GROSNE",
		"GROSTENQUIN",
		"GRUNDVILLER",
		"GRUSSENHEIM",
		"GUEBENHOUSE",
		"GUEBERSCHWIHR",
		"GUEBESTROFF",
		"GUEBLING",
		"GUEBWILLER",
		"GUEMAR",
		"GUENVILLER",
		"GUERMANGE",
		"GUEVENATTEN",
		"GUEWENHEIM",
		"GUINZELING",
		"GUMBRECHTSHOFFEN",
		"GUNDERSHOFFEN",
		"GUNDOLSHEIM",
		"GUNGWILLER",
		"GUNSBACH",
		"GUNSTETT",
		"GUNTZVILLER",
		"HABSHEIM",
		"HAEGEN",
		"HAEUSERN",
		"HAGENBACH",
		"HAGENTHAL-LE-BAS",
		"HAGENTHAL-LE-HAUT",
		"HAGUENAU",
		"HALLOVILLE",
		"HAMBACH",
		"HANDSCHUHEIM",
		"HANGENBIETEN",
		"HANGVILLER",
		"HANVILLER",
		"HARBOUEY",
		"HARREBERG",
		"HARSKIRCHEN",
		"HARTHOUSE",
		"HARTMANNSWILLER",
		"HARTZVILLER",
		"HASELBOURG",
		"HASPELSCHIEDT",
		"HATTEN",
		"HATTIGNY",
		"HATTMATT",
		"HATTSTATT",
		"HAUSGAUEN",
		"HAUT CLOCHER",
		"HAUTE GOUTTE",
		"HAZEMBOURG",
		"HECKEN",
		"HEGENEY",
		"HEGENHEIM",
		"HEIDOLSHEIM",
		"HEIDWILLER",
		"HEILIGENBERG",
		"HEILIGENSTEIN",
		"HEIMERSDORF",
		"HEIMSBRUNN",
		"HEITEREN",
		"HEIWILLER",
		"HELFRANTZKIRCH",
		"HELLERING-LES-FENETRANGE",
		"HELLIMER",
		"HEMING",
		"HENFLINGEN",
		"HENGWILLER",
		"HENRIDORFF",
		"HENRIVILLE",
		"HERANGE",
		"HERBITZHEIM",
		"HERBSHEIM",
		"HERICOURT",
		"HERIMONCOURT",
		"HERMELANGE",
		"HERMERSWILLER",
		"HERRLISHEIM",
		"HERRLISHEIM-PRES-COLMAR",
		"HERSBACH",
		"HERTZING",
		"HESINGUE",
		"HESSE",
		"HESSENHEIM",
		"HETTENSCHLAG",
		"HILBESHEIM",
		"HILSENHEIM",
		"HILSPRICH",
		"HINDISHEIM",
		"HINDLINGEN",
		"HINSBOURG",
		"HINSINGEN",
		"HIPSHEIM",
		"HIRSCHLAND",
		"HIRSINGUE",
		"HIRTZBACH",
		"HIRTZFELDEN",
		"HOCHFELDEN",
		"HOCHSTATT",
		"HOCHSTETT",
		"HOELSCHLOCH",
		"HOENHEIM",
		"HOERDT",
		"HOFFEN",
		"HOHATZENHEIM",
		"HOHENGOEFT",
		"HOHFRANKENHEIM",
		"HOHROD",
		"HOHWART",
		"HOHWILLER",
		"HOLTZHEIM",
		"HOLTZWIHR",
		"HOLVING",
		"HOMBOURG",
		"HOMMARTING",
		"HOMMERT",
		"HONSKIRCH",
		"HORBOURG WIHR",
		"HOSTE",
		"HOTTVILLER",
		"HOUSSEN",
		"HULTEHOUSE",
		"HUNAWIHR",
		"HUNDLING",
		"HUNDSBACH",
		"HUNINGUE",
		"HUNSPACH",
		"HURBACHE",
		"HURTIGHEIM",
		"HUSSEREN WESSERLING",
		"HUSSEREN-LES-CHATEAUX",
		"HUTTENDORF",
		"HUTTENHEIM",
		"IBIGNY",
		"ICHTRATZHEIM",
		"IGNEY",
		"ILLFURTH",
		"ILLHAEUSERN",
		"ILLKIRCH-GRAFFENSTADEN",
		"ILLZACH",
		"IMBSHEIM",
		"IMLING",
		"Inconnu",
		"INDEVILLERS",
		"INGENHEIM",
		"INGERSHEIM",
		"INGOLSHEIM",
		"INGWILLER",
		"INNENHEIM",
		"INSMING",
		"INSVILLER",
		"IPPLING",
		"IRMSTETT",
		"ISSENHAUSEN",
		"ISSENHEIM",
		"ITTENHEIM",
		"ITTERSWILLER",
		"ITTLENHEIM",
		"IVRY-SUR-SEINE",
		"JAEGERTHAL",
		"JEBSHEIM",
		"JEMELLE",
		"JETTERSWILLER",
		"JETTINGEN",
		"JONCHEREY",
		"JUNGHOLTZ",
		"KALHAUSEN",
		"KALTENHOUSE",
		"KAPPELEN",
		"KAPPEL-GRAFENHAUSEN",
		"KAPPELKINGER",
		"KATZENTHAL",
		"KAUFFENHEIM",
		"KAYSERSBERG",
		"KEFFENACH",
		"KEFFENDORF",
		"KEMBS",
		"KEMBS LOECHLE",
		"KERBACH",
		"KERPRICH AUX BOIS",
		"KERTZFELD",
		"KESKASTEL",
		"KESSELDORF",
		"KIENHEIM",
		"KIENTZHEIM",
		"KIENTZVILLE",
		"KIFFIS",
		"KILSTETT",
		"KINDWILLER",
		"KINGERSHEIM",
		"KINTZHEIM",
		"KIRCHBERG",
		"KIRCHHEIM",
		"KIRRBERG",
		"KIRRWILLER BOSSELSHAUSEN",
		"KIRVILLER",
		"KLEINFRANKENHEIM",
		"KLEINGOEFT",
		"KLINGENTHAL",
		"KNOERINGUE",
		"KNOERSHEIM",
		"KOESTLACH",
		"KOETZINGUE",
		"KOGENHEIM",
		"KOLBSHEIM",
		"KRAFFT",
		"KRAUTERGERSHEIM",
		"KRAUTWILLER",
		"KRIEGSHEIM",
		"KRUTH",
		"KUHLENDORF",
		"KUNHEIM",
		"KURTZENHOUSE",
		"KUTTOLSHEIM",
		"KUTZENHAUSEN",
		"LA BOURGONCE",
		"LA BRESSE",
		"LA BROQUE",
		"LA CHAPELLE DEVANT BRUYER",
		"LA CLAQUETTE",
		"LA CROIX AUX MINES",
		"LA FORGE",
		"LA GRANDE FOSSE",
		"LA HOUSSIERE",
		"LA LONGINE",
		"LA PETITE FOSSE",
		"LA PETITE RAON",
		"LA PETITE-PIERRE",
		"LA ROSIERE",
		"LA SALLE",
		"LA VANCELLE",
		"LA VOIVRE",
		"LA VOIVRE",
		"LA WALCK",
		"LA WANTZENAU",
		"LABAROCHE",
		"LACHAMBRE",
		"LACHAPELLE SOUS CHAUX",
		"LACHAPELLE SOUS ROUGEMONT",
		"LACOLLONGE",
		"LAFRIMBOLLE",
		"LAGRANGE",
		"LALAYE",
		"LAMADELEINE VAL-DES-ANGES",
		"LAMBACH",
		"LAMPERTHEIM",
		"LAMPERTSLOCH",
		"LANDANGE",
		"LANDERSHEIM",
		"LANDSER",
		"LANEUVEVILLE-LES-LORQUIN",
		"LANGATTE",
		"LANGENSOULTZBACH",
		"LANGRES",
		"LANGUIMBERG",
		"LANING",
		"LAPOUTROIE",
		"LARGITZEN",
		"LARIVIERE",
		"LAUBACH",
		"LAUTENBACH",
		"LAUTENBACHZELL",
		"LAUTERBOURG",
		"LAUW",
		"LAVAL",
		"LE BEULAY",
		"LE BONHOMME",
		"LE HAUT DU THEM CHATEAU L",
		"LE HAVRE",
		"LE HOHWALD",
		"LE MANS",
		"LE MENIL",
		"LE MONT",
		"LE PUID",
		"LE SAULCY",
		"LE SYNDICAT",
		"LE THILLOT",
		"LE THOLY",
		"LE VAL DE GUEBLANGE",
		"LE VALTIN",
		"LE VERMONT",
		"LEBETAIN",
		"LEIMBACH",
		"LEITERSWILLER",
		"LELLING",
		"LEMBACH",
		"LEMBERG",
		"LENGELSHEIM",
		"LENING",
		"LEPUIX",
		"LEPUIX NEUF",
		"LES ARCS",
		"LES ROUGES EAUX",
		"LES TROIS DOMAINES",
		"LESSEUX",
		"LEUCATE",
		"LEUTENHEIM",
		"LEVAL",
		"LEVONCOURT",
		"LEYMEN",
		"LEYVILLER",
		"LHOR",
		"LIBOURNE",
		"LIBRAMONT",
		"LICHTENBERG",
		"LIDREZING",
		"LIEBENSWILLER",
		"LIEBSDORF",
		"LIEDERSCHIEDT",
		"LIEPVRE",
		"LIEZEY",
		"LIGSDORF",
		"LILLE",
		"LIMERSHEIM",
		"LINDRE BASSE",
		"LINDRE HAUTE",
		"LINGOLSHEIM",
		"LINSDORF",
		"LINTHAL",
		"LIPSHEIM",
		"LITTENHEIM",
		"LIXHAUSEN",
		"LIXHEIM",
		"LIXING-LES-ROUHLING",
		"LIXING-LES-SAINT-AVOLD",
		"LOBSANN",
		"LOCHWILLER",
		"LOGELBACH",
		"LOGELHEIM",
		"LOHR",
		"LONS-LE-SAUNIER",
		"LORENTZEN",
		"LORIENT",
		"LORQUIN",
		"LOSTROFF",
		"LOUDREFING",
		"LOUPERSHOUSE",
		"LOUTZVILLER",
		"LOUVIGNY",
		"LUBINE",
		"LUCELLE",
		"LUEMSCHWILLER",
		"LUNEL",
		"LUNEVILLE",
		"LUPSTEIN",
		"LURE",
		"LUSSE",
		"LUTTENBACH-PRES-MUNSTER",
		"LUTTER",
		"LUTTERBACH",
		"LUTZELBOURG",
		"LUTZELHOUSE",
		"LUVIGNY",
		"LUZE",
		"LYON",
		"MACHEREN",
		"MACKENHEIM",
		"MACKWILLER",
		"MACON",
		"MAENNOLSHEIM",
		"MAGNY",
		"MAGSTATT-LE-BAS",
		"MAGSTATT-LE-HAUT",
		"MAISONSGOUTTE",
		"MALMERSPACH",
		"MANDRAY",
		"MANDREVILLARS",
		"MANSPACH",
		"MANTES-LA-JOLIE",
		"MARBEHAN",
		"MARCKOLSHEIM",
		"MARIENTHAL",
		"MARIENTHAL",
		"MARIMONT-LES-BENESTROFF",
		"MARKSTEIN",
		"MARLENHEIM",
		"MARLOIE",
		"MARMOUTIER",
		"MARSEILLE",
		"MASEVAUX",
		"MASSY",
		"MATTSTALL",
		"MATZENHEIM",
		"MAXSTADT",
		"MEISENTHAL",
		"MEISTRATZHEIM",
		"MELISEY",
		"MELSHEIM",
		"MEMMELSHOFFEN",
		"MENCHHOFFEN",
		"MENIL DE SENONES",
		"MENONCOURT",
		"MERKWILLER-PECHELBRONN",
		"MEROUX MOVAL",
		"MERTZEN",
		"MERTZWILLER",
		"MERXHEIM",
		"MESLIERES",
		"METAIRIES SAINT-QUIRIN",
		"METTING",
		"METZ",
		"METZERAL",
		"METZING",
		"MEYENHEIM",
		"MEZIRE",
		"MICHELBACH",
		"MICHELBACH-LE-BAS",
		"MICHELBACH-LE-HAUT",
		"MIELLIN",
		"MIETESHEIM",
		"MIGNEVILLE",
		"MINVERSHEIM",
		"MITSCHDORF",
		"MITTELBERGHEIM",
		"MITTELBRONN",
		"MITTELHAUSBERGEN",
		"MITTELHAUSEN",
		"MITTELSCHAEFFOLSHEIM",
		"MITTELWIHR",
		"MITTERSHEIM",
		"MITTLACH",
		"MITZACH",
		"MODENHEIM",
		"MOERNACH",
		"MOLLAU",
		"MOLLKIRCH",
		"MOLRING",
		"MOLSHEIM",
		"MOMMENHEIM",
		"MONSWILLER",
		"MONTANCY",
		"MONTBELIARD",
		"MONTBOUTON",
		"MONTBRONN",
		"MONTDIDIER",
		"MONTELIMAR",
		"MONTIGNY",
		"MONTIGNY-LES-CORMEILLES",
		"MONTPELLIER",
		"MONTREUX",
		"MONTREUX CHATEAU",
		"MONTREUX JEUNE",
		"MONTREUX VIEUX",
		"MOOSCH",
		"MOOSLARGUE",
		"MORHANGE",
		"MORSBACH",
		"MORSBRONN-LES-BAINS",
		"MORSCHWILLER",
		"MORSCHWILLER-LE-BAS",
		"MORTAGNE",
		"MORTZWILLER",
		"MORVILLARS",
		"MORVILLE-SUR-NIED",
		"MOTHERN",
		"MOUCHARD",
		"MOUSSEY",
		"MOUTERHOUSE",
		"MOVAL",
		"MOYEN MUESPACH",
		"MOYENMOUTIER",
		"MUESPACH",
		"MUESPACH-LE-HAUT",
		"MUHLBACH-SUR-BRUCHE",
		"MUHLBACH-SUR-MUNSTER",
		"MULHAUSEN",
		"MULHOUSE",
		"MUNCHHAUSEN",
		"MUNCHHOUSE",
		"MUNDOLSHEIM",
		"MUNSTER",
		"MUNSTER",
		"MUNTZENHEIM",
		"MUNWILLER",
		"MURBACH",
		"MUSSIG",
		"MUTTERSHOLTZ",
		"MUTZENHOUSE",
		"MUTZIG",
		"NAMBSHEIM",
		"NAMUR",
		"NANCY",
		"NANTES",
		"NARBONNE",
		"NATZWILLER",
		"NAYEMONT-LES-FOSSES",
		"NEBING",
		"NEEWILLER-PRES-LAUTERBOUR",
		"NEHWILLER",
		"NELLING",
		"NETZENBACH",
		"NEUBOIS",
		"NEUBOURG",
		"NEUF BRISACH",
		"NEUFGRANGE",
		"NEUFMAISONS",
		"NEUFMOULINS",
		"NEUFVILLAGE",
		"NEUGARTHEIM",
		"NEUGARTHEIM-ITTLENHEIM",
		"NEUHAEUSEL",
		"NEUILLY LES DIJON",
		"NEUNHOFFEN",
		"NEUVE-EGLISE",
		"NEUVILLER-LES-BADONVILLER",
		"NEUVILLERS-SUR-FAVE",
		"NEUWILLER",
		"NEUWILLER-LA-ROCHE",
		"NEUWILLER-LES-SAVERNE",
		"NICE",
		"NIDERHOFF",
		"NIDERVILLER",
		"NIEDERALTDORF",
		"NIEDERBRONN-LES-BAINS",
		"NIEDERBRUCK",
		"NIEDERENTZEN",
		"NIEDERHASLACH",
		"NIEDERHAUSBERGEN",
		"NIEDERHERGHEIM",
		"NIEDERLARG",
		"NIEDERLAUTERBACH",
		"NIEDERMODERN",
		"NIEDERMORSCHWIHR",
		"NIEDERNAI",
		"NIEDERROEDERN",
		"NIEDERSCHAEFFOLSHEIM",
		"NIEDERSEEBACH",
		"NIEDERSOULTZBACH",
		"NIEDERSTEINBACH",
		"NIEDERSTINZEL",
		"NIFFER",
		"NIMES",
		"NITTING",
		"NOGENT-SUR-SEINE",
		"NOMMAY",
		"NOMPATELIZE",
		"NONHIGNY",
		"NORDHEIM",
		"NORDHOUSE",
		"NOTHALTEN",
		"NOUSSEVILLER SAINT-NABOR",
		"NOUSSEVILLER-LES-BITCHE",
		"NOVILLARD",
		"OBENHEIM",
		"OBERBRONN",
		"OBERBRUCK",
		"OBERDORF",
		"OBERDORF SPACHBACH",
		"OBERENTZEN",
		"OBERGAILBACH",
		"OBERHASLACH",
		"OBERHAUSBERGEN",
		"OBERHERGHEIM",
		"OBERHOFFEN-LES-WISSENBOUR",
		"OBERHOFFEN-SUR-MODER",
		"OBERKUTZENHAUSEN",
		"OBERLARG",
		"OBERLAUTERBACH",
		"OBERMODERN",
		"OBERMODERN ZUTZENDORF",
		"OBERMORSCHWIHR",
		"OBERMORSCHWILLER",
		"OBERNAI",
		"OBERROEDERN",
		"OBERSAASHEIM",
		"OBERSCHAEFFOLSHEIM",
		"OBERSEEBACH",
		"OBERSOULTZBACH",
		"OBERSTEINBACH",
		"OBERSTINZEL",
		"ODEREN",
		"ODRATZHEIM",
		"OERMINGEN",
		"OETING",
		"OFFEMONT",
		"OFFENDORF",
		"OFFENHEIM",
		"OFFWILLER",
		"OHLUNGEN",
		"OHNENHEIM",
		"OHNHEIM",
		"OLTINGUE",
		"OLWISHEIM",
		"ORBEY",
		"ORLY",
		"ORMERSVILLER",
		"ORSCHWIHR",
		"ORSCHWILLER",
		"OSENBACH",
		"OSTHEIM",
		"OSTHOFFEN",
		"OSTHOUSE",
		"OSTWALD",
		"OTTERSTHAL",
		"OTTERSWILLER",
		"OTTIGNIES",
		"OTTMARSHEIM",
		"OTTROTT",
		"OTTWILLER",
		"PAIR ET GRANDRUPT",
		"PARIS",
		"PARUX",
		"PEROUSE",
		"PERPIGNAN",
		"PETERSBACH",
		"PETIT CROIX",
		"PETIT LANDAU",
		"PETIT REDERCHING",
		"PETIT TENQUIN",
		"PETIT WINGEN",
		"PETITMAGNY",
		"PETITMONT",
		"PEXONNE",
		"PFAFFENHEIM",
		"PFAFFENHOFFEN",
		"PFALZWEYER",
		"PFASTATT",
		"PFETTERHOUSE",
		"PFETTISHEIM",
		"PFULGRIESHEIM",
		"PHAFFANS",
		"PHALSBOURG",
		"PHILIPPSBOURG",
		"PIERRE PERCEE",
		"PIERRELAYE",
		"PLAINE",
		"PLAINE DE WALSH",
		"PLAINFAING",
		"PLANCHER BAS",
		"PLANCHER-LES-MINES",
		"PLOBSHEIM",
		"POITIERS",
		"PONTOISE",
		"PORT VENDRES",
		"PORT-LA-NOUVELLE",
		"POSTROFF",
		"POUTAY",
		"PREUSCHDORF",
		"PRINTZHEIM",
		"PROVENCHERES-SUR-FAVE",
		"PUBERG",
		"PULVERSHEIM",
		"PUTTELANGE AUX LACS",
		"QUATZENHEIM",
		"QUIMPER",
		"RACRANGE",
		"RAEDERSDORF",
		"RAEDERSHEIM",
		"RAHLING",
		"RAMMERSMATT",
		"RAMONCHAMP",
		"RANGEN",
		"RANRUPT",
		"RANSPACH",
		"RANSPACH-LE-BAS",
		"RANSPACH-LE-HAUT",
		"RANTZWILLER",
		"RAON L'ETAPE",
		"RAON-LES-LEAU",
		"RAON-SUR-PLAINE",
		"RATZWILLER",
		"RAUWILLER",
		"RAVES",
		"RECHESY",
		"RECHICOURT-LE-CHATEAU",
		"RECOUVRANCE",
		"REDING",
		"REDON",
		"REGUISHEIM",
		"REHAUPAL",
		"REICHSFELD",
		"REICHSHOFFEN",
		"REICHSTETT",
		"REIMERSWILLER",
		"REINHARDSMUNSTER",
		"REININGUE",
		"REIPERTSWILLER",
		"REITWILLER",
		"REMELFING",
		"REMERING-LES-PUTTELANGE",
		"REMILLY",
		"REMIREMONT",
		"REMOMEIX",
		"RENING",
		"RENNES",
		"REPAIX",
		"REPPE",
		"RETSCHWILLER",
		"RETZWILLER",
		"REUTENBOURG",
		"REXINGEN",
		"REYERSVILLER",
		"RHEINAU-ALLEMAGNE",
		"RHINAU",
		"RHODES",
		"RIBEAUVILLE",
		"RICHELING",
		"RICHEVAL",
		"RICHTOLSHEIM",
		"RICHWILLER",
		"RIEDHEIM",
		"RIEDISHEIM",
		"RIEDSELTZ",
		"RIEDWIHR",
		"RIERVESCEMONT",
		"RIESPACH",
		"RIMBACH-PRES-GUEBWILLER",
		"RIMBACH-PRES-MASEVAUX",
		"RIMBACHZELL",
		"RIMLING",
		"RIMSDORF",
		"RINGELDORF",
		"RINGENDORF",
		"RIQUEWIHR",
		"RITTERSHOFFEN",
		"RIVESALTES",
		"RIXHEIM",
		"ROCHESSON",
		"RODALBE",
		"RODEREN",
		"RODERN",
		"ROESCHWOOG",
		"ROGGENHOUSE",
		"ROHR",
		"ROHRBACH-LES-BITCHE",
		"ROHRWILLER",
		"ROISSY-EN-FRANCE",
		"ROLBING",
		"ROMAGNY",
		"ROMAGNY-SOUS-ROUGEMONT",
		"ROMANSWILLER",
		"ROMBACH-LE-FRANC",
		"ROMELFING",
		"ROMILLY-SUR-SEINE",
		"RONCHAMP",
		"ROPPE",
		"ROPPENHEIM",
		"ROPPENTZWILLER",
		"ROPPEVILLER",
		"RORBACH-LES-DIEUZE",
		"RORSCHWIHR",
		"ROSBRUCK",
		"ROSENAU",
		"ROSENWILLER",
		"ROSHEIM",
		"ROSSFELD",
		"ROSTEIG",
		"ROTHAU",
		"ROTHBACH",
		"ROTT",
		"ROTTELSHEIM",
		"ROUEN",
		"ROUFFACH",
		"ROUGEGOUTTE",
		"ROUGEMONT-LE-CHATEAU",
		"ROUHLING",
		"ROUNTZENHEIM",
		"RUEDERBACH",
		"RUELISHEIM",
		"RUMERSHEIM",
		"RUMERSHEIM-LE-HAUT",
		"RUNGIS",
		"RUPT-SUR-MOSELLE",
		"RUSS",
		"RUSTENHART",
		"SAALES",
		"SAASENHEIM",
		"SAESSOLSHEIM",
		"SAINT MAURICE AUX FORGES",
		"SAINT SAUVEUR",
		"SAINT-AMARIN",
		"SAINT-AME",
		"SAINT-BARTHELEMY",
		"SAINT-BERNARD",
		"SAINT-BLAISE-LA-ROCHE",
		"SAINT-COSME",
		"SAINT-DIE",
		"SAINT-DIZIER-L'EVEQUE",
		"SAINTE POLE",
		"SAINTE SUZANNE",
		"SAINTE-CROIX AUX MINES",
		"SAINTE-CROIX-EN-PLAINE",
		"SAINTE-CROIX-EN-PLAINE",
		"SAINTE-MARGUERITE",
		"SAINTE-MARIE AUX MINES",
		"SAINT-GALL",
		"SAINT-GEORGES",
		"SAINT-GERMAIN-LE-CHATELET",
		"SAINT-GRATIEN",
		"SAINT-HIPPOLYTE",
		"SAINT-JEAN DE BASSEL",
		"SAINT-JEAN D'ORMONT",
		"SAINT-JEAN KOURTZERODE",
		"SAINT-JEAN ROHRBACH",
		"SAINT-JEAN-SAVERNE",
		"SAINT-LEONARD",
		"SAINT-LOUIS",
		"SAINT-LOUIS",
		"SAINT-LOUIS-LA-CHAUSSEE",
		"SAINT-LOUIS-LES-BITCHE",
		"SAINT-MARTIN",
		"SAINT-MAURICE",
		"SAINT-MAURICE-SUR-MOSELLE",
		"SAINT-MICHEL-SUR-MEURTHE",
		"SAINT-NABOR",
		"SAINT-OUEN",
		"SAINT-OUEN-L'AUMONE",
		"SAINT-PIERRE",
		"SAINT-PIERRE-BOIS",
		"SAINT-PIERRE-DES-CORPS",
		"SAINT-QUIRIN",
		"SAINT-RAPHAEL",
		"SAINT-REMY",
		"SAINT-STAIL",
		"SAINT-ULRICH",
		"SALENTHAL",
		"SALMBACH",
		"SAND",
		"SAPOIS",
		"SARRALBE",
		"SARRALTROFF",
		"SARRE UNION",
		"SARREBOURG",
		"SARREGUEMINES",
		"SARREINSMING",
		"SARREWERDEN",
		"SASBACH (ALLEMAGNE)",
		"SAULCY-SUR-MEURTHE",
		"SAULXURES",
		"SAULXURES-SUR-MOSELOTTE",
		"SAUSHEIM",
		"SAVERNE",
		"SCHAEFFERSHEIM",
		"SCHAFFHOUSE-PRES-SELTZ",
		"SCHAFFHOUSE-SUR-ZORN",
		"SCHALBACH",
		"SCHALKENDORF",
		"SCHARRACHBERGHEIM-IRMSTETT",
		"SCHEIBENHARD",
		"SCHERLENHEIM",
		"SCHERWILLER",
		"SCHILLERSDORF",
		"SCHILTIGHEIM",
		"SCHIRLENHOF",
		"SCHIRMECK",
		"SCHIRRHEIN",
		"SCHIRRHOFFEN",
		"SCHLEITHAL",
		"SCHLIERBACH",
		"SCHMITTVILLER",
		"SCHNECKENBUSCH",
		"SCHNEETHAL",
		"SCHNERSHEIM",
		"SCHOENAU",
		"SCHOENBOURG",
		"SCHOENECK",
		"SCHOENENBOURG",
		"SCHOPPERTEN",
		"SCHORBACH",
		"SCHWABWILLER",
		"SCHWARZBACH",
		"SCHWEBWILLER",
		"SCHWEIGHOUSE",
		"SCHWEIGHOUSE-PRES-THANN",
		"SCHWEIGHOUSE-SUR-MODER",
		"SCHWENHEIM",
		"SCHWEYEN",
		"SCHWINDRATZHEIM",
		"SCHWOBEN",
		"SCHWOBSHEIM",
		"SEEBACH",
		"SEINGBOUSE",
		"SELESTAT",
		"SELONCOURT",
		"SELTZ",
		"SENGERN",
		"SENONES",
		"SENTHEIM",
		"SEPPOIS-LE-BAS",
		"SEPPOIS-LE-HAUT",
		"SERMAMAGNY",
		"SERMERSHEIM",
		"SERVANCE",
		"SESSENHEIM",
		"SETE",
		"SEWEN",
		"SICKERT",
		"SIEGEN",
		"SIERENTZ",
		"SIERSTHAL",
		"SIEWILLER",
		"SIGOLSHEIM",
		"SILTZHEIM",
		"SINGRIST",
		"SOCHAUX",
		"SOLBACH",
		"SONDERNACH",
		"SONDERSDORF",
		"SOPPE-LE-BAS",
		"SOPPE-LE-HAUT",
		"SOUCHT",
		"SOUFFELWEYERSHEIM",
		"SOUFFLENHEIM",
		"SOULTZ",
		"SOULTZ SOUS FORETS",
		"SOULTZBACH-LES-BAINS",
		"SOULTZEREN",
		"SOULTZ-LES-BAINS",
		"SOULTZMATT",
		"SPARSBACH",
		"SPECHBACH-LE-BAS",
		"SPECHBACH-LE-HAUT",
		"SPICHEREN",
		"ST VIT",
		"STAFFELFELDEN",
		"STATTMATTEN",
		"STEIGE",
		"STEINBACH",
		"STEINBACH",
		"STEINBOURG",
		"STEINBRUNN-LE-BAS",
		"STEINBRUNN-LE-HAUT",
		"STEINSELTZ",
		"STEINSOULTZ",
		"STERNENBERG",
		"STETTEN",
		"STILL",
		"STIRING WENDEL",
		"STORCKENSOHN",
		"STOSSWIHR",
		"STOTZHEIM",
		"STRASBOURG",
		"STRUETH",
		"STRUTH",
		"STUNDWILLER",
		"STURZELBRONN",
		"STUTZHEIM-OFFENHEIM",
		"SUNDHOFFEN",
		"SUNDHOUSE",
		"SURBOURG",
		"TAGOLSHEIM",
		"TAGSDORF",
		"TAILLECOURT",
		"TAINTRUX",
		"TANCONVILLE",
		"TARASCON",
		"TARQUIMPOL",
		"TAVEY",
		"TENTELING",
		"TERNUAY MELAY SAINT-HILAIRE",
		"THAL DRULINGEN",
		"THAL-MARMOUTIER",
		"THANN",
		"THANNENKIRCH",
		"THANVILLE",
		"THEDING",
		"THIAVILLE-SUR-MEURTHE",
		"THIEFOSSE",
		"THIONVILLE",
		"TIEFFENBACH",
		"TORCHEVILLE",
		"TOULON",
		"TOURS",
		"TRAENHEIM",
		"TRAUBACH-LE-BAS",
		"TRAUBACH-LE-HAUT",
		"TRIEMBACH-AU-VAL",
		"TRIMBACH",
		"TROISFONTAINES",
		"TROYES",
		"TRUCHTERSHEIM",
		"TURCKHEIM",
		"TURQUESTEIN BLANSCRUPT",
		"UBERACH",
		"UEBERKUMEN",
		"UEBERSTRASS",
		"UFFHEIM",
		"UFFHOLTZ",
		"UHLWILLER",
		"UHRWILLER",
		"UNGERSHEIM",
		"URBEIS",
		"URBES",
		"URMATT",
		"URSCHENHEIM",
		"UTTENHEIM",
		"UTTENHOFFEN",
		"UTTWILLER",
		"VACQUEVILLE",
		"VAGNEY",
		"VAHL EBERSING",
		"VAHL-LES-BENESTROFF",
		"VAL DE BRIDE",
		"VAL ET CHATILLON",
		"VALDIEU",
		"VALDIEU LUTRAN",
		"VALENCE",
		"VALENTIGNEY",
		"VALFF",
		"VALLERANGE",
		"VANDONCOURT",
		"VANNES",
		"VASPERVILLER",
		"VAUFREY",
		"VECKERSVILLER",
		"VECOUX",
		"VENDENHEIM",
		"VENDEUVRE-SUR-BARSE",
		"VENEY",
		"VENTRON",
		"VERDENAL",
		"VERGAVILLE",
		"VESCHEIM",
		"VESOUL",
		"VETRIGNE",
		"VEXAINCOURT",
		"VIBERSVILLER",
		"VIENVILLE",
		"VIEUX CHARMONT",
		"VIEUX FERRETTE",
		"VIEUX LIXHEIM",
		"VIEUX MOULIN",
		"VIEUX THANN",
		"VILLAGE NEUF",
		"VILLARS-LE-SEC",
		"VILLE",
		"VILLERS LES POTS",
		"VILSBERG",
		"VIRMING",
		"VITRY-SUR-SEINE",
		"VITTERSBOURG",
		"VOEGTLINSHOFEN",
		"VOELLERDINGEN",
		"VOGELGRUN",
		"VOLGELSHEIM",
		"VOLKSBERG",
		"VOLMUNSTER",
		"VOUJEAUCOURT",
		"VOYER",
		"VYANS-LE-VAL",
		"WACKENBACH",
		"WACQUENOUX",
		"WAGENBACH",
		"WAHLBACH",
		"WAHLENHEIM",
		"WALBACH",
		"WALBOURG",
		"WALDERSBACH",
		"WALDERSBACH",
		"WALDHAMBACH",
		"WALDHOUSE",
		"WALDIGHOFEN",
		"WALDOLWISHEIM",
		"WALHEIM",
		"WALSCHBRONN",
		"WALSCHEID",
		"WALTEMBOURG",
		"WALTENHEIM",
		"WALTENHEIM-SUR-ZORN",
		"WANGEN",
		"WANGENBOURG",
		"WANGENBOURG-ENGENTHAL",
		"WASSELONNE",
		"WASSERBOURG",
		"WATTWILLER",
		"WECKOLSHEIM",
		"WEGSCHEID",
		"WEILER",
		"WEINBOURG",
		"WEISLINGEN",
		"WEITBRUCH",
		"WEITERSWILLER",
		"WENTZWILLER",
		"WERENTZHOUSE",
		"WESSERLING",
		"WESTHALTEN",
		"WESTHOFFEN",
		"WESTHOUSE",
		"WESTHOUSE MARMOUTIER",
		"WETTOLSHEIM",
		"WEYER",
		"WEYERSHEIM",
		"WICKERSCHWIHR",
		"WICKERSHEIM WILSHAUSSEN",
		"WIDENSOHLEN",
		"WIESVILLER",
		"WIHR AU VAL",
		"WIHR-EN-PLAINE",
		"WILDENSTEIN",
		"WILDERSBACH",
		"WILLER",
		"WILLER-SUR-THUR",
		"WILLERWALD",
		"WILLGOTTHEIM",
		"WILSHAUSEN",
		"WILWISHEIM",
		"WIMMENAU",
		"WINDSTEIN",
		"WINGEN",
		"WINGEN-SUR-MODER",
		"WINGERSHEIM",
		"WINKEL",
		"WINTERSBOURG",
		"WINTERSHOUSE",
		"WINTZENBACH",
		"WINTZENHEIM",
		"WINTZENHEIM-KOCHERSBERG",
		"WINTZFELDEN",
		"WISCHES",
		"WISEMBACH",
		"WISSEMBOURG",
		"WITTELSHEIM",
		"WITTENHEIM",
		"WITTERNHEIM",
		"WITTERSDORF",
		"WITTERSHEIM",
		"WITTISHEIM",
		"WITTRING",
		"WIWERSHEIM",
		"WOELFLING-LES-SARREGUEMIN",
		"WOELLENHEIM",
		"WOERTH",
		"WOLFERSDORF",
		"WOLFGANTZEN",
		"WOLFISHEIM",
		"WOLFSKIRCHEN",
		"WOLFSTHAL",
		"WOLSCHHEIM",
		"WOLSCHWILLER",
		"WOLXHEIM",
		"WOUSTVILLER",
		"WUENHEIM",
		"WUISSE",
		"XONRUPT LONGEMER",
		"XOUAXANGE",
		"ZAESSINGUE",
		"ZARBELING",
		"ZEHNACKER",
		"ZEINHEIM",
		"ZELLENBERG",
		"ZELLWILLER",
		"ZETTING",
		"ZILLING",
		"ZILLISHEIM",
		"ZIMMERBACH",
		"ZIMMERSHEIM",
		"ZINSWILLER",
		"ZITTERSHEIM",
		"ZOEBERSDORF",
		"ZOLLINGEN",
		"ZOMMANGE",
		"ZORNHOF",
		"ZORNTHAL",
		"ZUTZENDORF"
	};

	/**
	 * Type labels for each end. Ar, Li and Ad select the lookup type sent to the Mulhouse site.
	 * The two separators per end get no click listener; toggleDepartType and toggleArriveeType
	 * read a separator's default text color and use it as the colour of the unselected labels.
	 */
	private TextView mDepartTypeAr, mArriveeTypeAr, mDepartTypeLi, mArriveeTypeLi,
			mDepartTypeAd, mArriveeTypeAd, mDepartTypeSep1, mDepartTypeSep2, mArriveeTypeSep1, mArriveeTypeSep2;
	/**
	 * The departure and destination spinners replace the matching text field when a lookup returns
	 * several rows or when the stop history is opened. The history spinner lists saved
	 * itineraries, and selecting one launches the search at once.
	 */
	private Spinner mHistoriqueSpinner, mDepartSpinner, mDestinationSpinner;
	/**
	 * Each rebuild of the departure and destination adapters starts with the spinner_default
	 * placeholder at position 0. Spinner position p therefore reads row p - 1 of the matching
	 * array, and position 0 means nothing is chosen.
	 */
	private ArrayAdapter<String> mAdapter_historique, mAdapter_depart, mAdapter_destination;
	/**
	 * Input containers for each end. The Strasbourg and Vialsace branches of setupTextViews hide
	 * both and show mIndispoText, so only the saved itinerary history stays usable on those
	 * screens.
	 */
	private LinearLayout mDepartContainer, mArriveeContainer;
	LinearLayout mHistoriqueContainer;
	private TextView mIndispoText;
	/**
	 * Buttons that switch an end between free text and the stop history. The loader thread in
	 * initHistoriqueButtons hides both when the stop history file gives no rows.
	 */
	private ImageButton mDepartHistoriqueButton, mArriveeHistoriqueButton;
	boolean fromMap, mExternalStorageWriteable = false;
	/** Got info : Year */
	/** Got info : day */
	/** Got info : Hour */
	int mYear, mDay, mHour, mHistPos;
	// Valeurs renseignées par les spinner ou les autocompletes selon le cas
	// Utilisées pour la requête au site SOLEA de l'agglomération
	/** Got info : city */
	/** Got info : departure stop name */
	/** Got info : departure stop type */
	/** Got info : arrival stop name */
	/** Got info : arrival stop type */
	String mMapAddress, mVille, mDepartTypeStr = "Ad", mArriveeTypeStr = "Ad", mDepartName,
			mArriveeName, mDepartHiddenValue, mArriveeHiddenValue, mDepartValue, mArriveeValue;
	/** Parsed departure stops returned by the itineraire site : 
	 * Each stop : 
	 * - hidden value
	 * - displayed name */
	/** Parsed arrival stops returned by the itineraire site : 
	 * Each stop : 
	 * - hidden value
	 * - displayed name */
	String[][] mDepart_array, mDestination_array;
	Itineraire mIti;
	/**
	 * Progress dialog shared by the autocompletion fill and the history reset. onDestroy dismisses
	 * it if it is still shown. The fill thread's callback checks isShowing, so it does nothing
	 * once the screen has gone.
	 */
	ProgressDialog mProgressDialog = null;
	/**
	 * Per-city history file names, set in initHistoriqueButtons from mVille. Each city keeps its
	 * own pair of files under fn_sdcardFolder on external storage.
	 */
	private String mHistoriqueFilename, mHistoriqueStopFilename;
	/**
	 * A selection flag becomes true once its end has a hidden value, from a single lookup match, a
	 * spinner choice or an autocompletion pick. The TextWatchers clear it on any edit of the
	 * field. validateInput starts lookups only for ends whose flag is false and calls validateAll
	 * only when both are true.
	 */
	boolean mDeleteHistError = false, mDepartSelected = false, mArriveeSelected = false;
	/**
	 * Itinerary history rows are [query, departure name, arrival name]; stop history rows are
	 * [hidden value, name]. Both are null when the file is absent or reading fails.
	 * getHistoriqueStop also turns an empty result into null, whereas getHistorique can leave a
	 * zero-length array.
	 */
	String[][] mHistorique_array, mHistoriqueStop_array;
	int mGetUrlSuccess;
	/** Got info : Minute */
	/** Got info : month */
	String mMinute, mMonth;

	/**
	 * A single empty suggestion, set as the adapter when the type is Ad or Li so the fields stop
	 * offering Mulhouse stop names.
	 */
	private static final String[] AUTOCOMPLETETAB_EMPTY = new String[] { "" };

	private String[] autocomplete_lyon;

	/**
	 * Local suggestion store, used only for cities that fall through to the last branch of
	 * setupTextViews. validateAll and validateFromHistorique close it before starting
	 * ItineraireListe, but only when mAutoCompleteGenerated is true.
	 */
	private AutoCompleteDb mAutoCompleteDb;

	private AutoCompleteTextView mDepartText, mArriveeText;

	/**
	 * One adapter over one cursor, shared by both fields after afterAutocompleteDbGeneration runs.
	 */
	private AutoCompleteAdapter mAutoCompleteAdapter;

	private Cursor mAutoCompleteCursor;

	/**
	 * Set when the database already has rows or the fill from file finished without error. It
	 * gates attaching the adapters and closing the database.
	 */
	private boolean mAutoCompleteGenerated = false;

	/**
	 * Order matters here. mVille must be read before setupTextViews, which branches on it with
	 * contentEquals, so the launching intent must carry "optionville". setupTextViews also finds
	 * the two spinners that createDepartSpinner and createDestinationSpinner then fill.
	 * initHistoriqueButtons starts the history load on its own thread, so the history widgets
	 * update some time after onCreate returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.itineraire);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		Bundle extras = getIntent().getExtras();
		mVille = extras != null ? extras.getString("optionville") : null;
		setupTextViews();
		initDateVariables();
		createDepartSpinner();
		createDestinationSpinner();
		initHistoriqueButtons();
		// These 100 rows hold only nulls until a parser or the stop history replaces them. If
		// majDepartSpinner ran on them, it would skip every row as empty.
		mDepart_array = new String[100][2];
		mDestination_array = new String[100][2];
	}

	/**
	 * Runs from onCreate, from every onResume and after a history reset. On first start it runs
	 * twice, since onResume follows onCreate. Each run re-reads both files and sets the two button
	 * listeners again, replacing the previous ones.
	 */
	private void initHistoriqueButtons()
	{
		// For mVille "Mulhouse" the names are "historique_Mulhouse.dat" and
		// "historique_stop_Mulhouse.dat", so switching city switches history.
		mHistoriqueFilename = "historique_" + mVille + ".dat";
		mHistoriqueStopFilename = "historique_stop_" + mVille + ".dat";
		mHistoriqueSpinner = (Spinner) findViewById(R.id.historiqueSpinner);
		mDepartHistoriqueButton = (ImageButton) findViewById(R.id.departHisto);
		mArriveeHistoriqueButton = (ImageButton) findViewById(R.id.arriveHisto);
		mHistoriqueContainer = (LinearLayout) findViewById(R.id.historiqueContainer);
		mDepartHistoriqueButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The same button switches the field both ways: from the history spinner back to
				// free text, or from text to the stop history.
				if (mDepartSpinner.getVisibility() == View.VISIBLE)
				{
					mDepartText.setVisibility(View.VISIBLE);
					mDepartSpinner.setVisibility(View.GONE);
				}
				else
					populateHistoriqueStopField(CONST_DEPART);
			}
		});
		mArriveeHistoriqueButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Same switch for the arrival field.
				if (mDestinationSpinner.getVisibility() == View.VISIBLE)
				{
					mArriveeText.setVisibility(View.VISIBLE);
					mDestinationSpinner.setVisibility(View.GONE);
				}
				else
					populateHistoriqueStopField(CONST_ARRIVEE);
			}
		});
		// The file reads run off the UI thread and store into the two array fields. The visibility
		// changes are posted back with runOnUiThread, because views may only be touched on the UI
		// thread.
		new Thread()
		{
			public void run()
			{
				getHistorique();
				getHistoriqueStop();
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						// createHistoriqueSpinner reads mHistorique_array[k] for every k, so it is
						// only called when at least one row was read.
						if (mHistorique_array == null || mHistorique_array.length == 0)
							mHistoriqueContainer.setVisibility(View.GONE);
						else
						{
							createHistoriqueSpinner();
							mHistoriqueContainer.setVisibility(View.VISIBLE);
						}
						// getHistoriqueStop already turns zero rows into null; the length test
						// covers an array left non-empty by addHistoriqueStopEntry.
						if (mHistoriqueStop_array == null || mHistoriqueStop_array.length == 0)
						{
							mDepartHistoriqueButton.setVisibility(View.GONE);
							mArriveeHistoriqueButton.setVisibility(View.GONE);
						}
						else
						{
							mDepartHistoriqueButton.setVisibility(View.VISIBLE);
							mArriveeHistoriqueButton.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Also called again by validateAll, so the itinerary query carries the time of validation.
	 * getDepartChoix and getArriveeChoix use whatever these fields last held, which at first is
	 * the time onCreate ran.
	 */
	public void initDateVariables()
	{
		Calendar c = Calendar.getInstance();
		mDay = c.get(Calendar.DAY_OF_MONTH);
		mHour = c.get(Calendar.HOUR_OF_DAY);
		int iTempMinute = c.get(Calendar.MINUTE);
		// Minutes are rounded down to a multiple of five: 37 becomes "35" and 4 becomes "0". The
		// value is not zero-padded, and neither are day and hour, so 5 past 9 on the 3rd gives
		// hour "9", minute "5" and day "3".
		mMinute = Integer.toString((iTempMinute / 5) * 5);
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH counts from 0, so January gives 0 + 1 = 1, padded to "01"; October gives
		// "10" unchanged.
		int tempMonth = c.get(Calendar.MONTH) + 1;
		if (tempMonth < 10)
			mMonth = "0" + tempMonth;
		else
			mMonth = "" + tempMonth;
	}

	/**
	 * Finds both fields, makes every edit clear its end's flag and picks the suggestion source by
	 * city. Mulhouse uses the fixed stop table. Strasbourg and Vialsace hide the inputs. Any other
	 * value uses the local database and hides the type labels.
	 */
	public void setupTextViews()
	{
		mDepartText = (AutoCompleteTextView) findViewById(R.id.depart);
		mArriveeText = (AutoCompleteTextView) findViewById(R.id.arrivee);
		mDepartText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Any edit, including a setText from code, clears the flag. This is why setDepart
				// sets mDepartSelected only after it writes the field text.
				mDepartSelected = false;
			}
		});
		mArriveeText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				mArriveeSelected = false;
			}
		});
		// Done on the keyboard of the arrival field acts like the valid menu item and runs
		// validateInput.
		mArriveeText.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_DONE)
				{
					validateInput();
					handled = true;
				}
				return handled;
			}
		});
		mDepartTypeAr = (TextView) findViewById(R.id.itiTypeDepartAr);
		mArriveeTypeAr = (TextView) findViewById(R.id.itiTypeArriveeAr);
		mDepartTypeLi = (TextView) findViewById(R.id.itiTypeDepartLi);
		mArriveeTypeLi = (TextView) findViewById(R.id.itiTypeArriveeLi);
		mDepartTypeAd = (TextView) findViewById(R.id.itiTypeDepartAd);
		mArriveeTypeAd = (TextView) findViewById(R.id.itiTypeArriveeAd);
		mDepartTypeSep1 = (TextView) findViewById(R.id.itiTypeDepartSep1);
		mDepartTypeSep2 = (TextView) findViewById(R.id.itiTypeDepartSep2);
		mArriveeTypeSep1 = (TextView) findViewById(R.id.itiTypeArriveeSep1);
		mArriveeTypeSep2 = (TextView) findViewById(R.id.itiTypeArriveeSep2);
		// A type label selects its type (Ar, Li or Ad) for its own end.
		View.OnClickListener typeClick = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Maps the clicked label to its type code, then to the end it belongs to. For
				// example, mArriveeTypeLi gives "Li" and calls selectArriveeType.
				String type = (v == mDepartTypeAr || v == mArriveeTypeAr) ? "Ar" : (v == mDepartTypeLi || v == mArriveeTypeLi) ? "Li" : "Ad";
				if (v == mDepartTypeAr || v == mDepartTypeLi || v == mDepartTypeAd)
					selectDepartType(type);
				else
					selectArriveeType(type);
			}
		};
		for (TextView typeLabel : new TextView[] { mDepartTypeAr, mDepartTypeLi, mDepartTypeAd, mArriveeTypeAr, mArriveeTypeLi, mArriveeTypeAd })
			typeLabel.setOnClickListener(typeClick);
		mDepartSpinner = (Spinner) findViewById(R.id.departSpinner);
		mDestinationSpinner = (Spinner) findViewById(R.id.arriveeSpinner);
		mHistoriqueSpinner = (Spinner) findViewById(R.id.historiqueSpinner);
		// The match is exact and case-sensitive here. Most other city tests in this class use
		// equalsIgnoreCase, so a value such as "mulhouse" falls into the last branch here but
		// still matches Mulhouse elsewhere.
		if (mVille.contentEquals("Mulhouse"))
		{
			// One adapter serves both fields. Both ends start as Ar, with the Ar labels white and
			// bold, which matches what toggleDepartType sets for Ar.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, AUTOCOMPLETETAB_MULHOUSE);
			mArriveeText.setAdapter(adapter);
			mDepartText.setAdapter(adapter);
			mDepartTypeStr = "Ar";
			mArriveeTypeStr = "Ar";
			mDepartTypeAr.setTextColor(getResources().getColor(R.color.solid_white));
			mArriveeTypeAr.setTextColor(getResources().getColor(R.color.solid_white));
			mDepartTypeAr.setTypeface(Typeface.DEFAULT_BOLD);
			mArriveeTypeAr.setTypeface(Typeface.DEFAULT_BOLD);
			mDepartTypeAd.setVisibility(View.VISIBLE);
			mArriveeTypeAd.setVisibility(View.VISIBLE);
			mDepartTypeLi.setVisibility(View.VISIBLE);
			mArriveeTypeLi.setVisibility(View.VISIBLE);
			mDepartTypeAr.setVisibility(View.VISIBLE);
			mArriveeTypeAr.setVisibility(View.VISIBLE);
			mDepartTypeSep1.setVisibility(View.VISIBLE);
			mDepartTypeSep2.setVisibility(View.VISIBLE);
			mArriveeTypeSep1.setVisibility(View.VISIBLE);
			mArriveeTypeSep2.setVisibility(View.VISIBLE);
		}
		else if (mVille.contentEquals("Strasbourg"))
		{
			// No lookup is offered for Strasbourg. The unavailability text is shown, the inputs
			// and type labels are hidden, and only the saved history spinner can start a search.
			mIndispoText = (TextView) findViewById(R.id.indispoText);
			mIndispoText.setVisibility(View.VISIBLE);
			mDepartContainer = (LinearLayout) findViewById(R.id.departContainer);
			mDepartContainer.setVisibility(View.GONE);
			mArriveeContainer = (LinearLayout) findViewById(R.id.arriveeContainer);
			mArriveeContainer.setVisibility(View.GONE);
			mDepartTypeAd.setVisibility(View.GONE);
			mArriveeTypeAd.setVisibility(View.GONE);
			mDepartTypeLi.setVisibility(View.GONE);
			mArriveeTypeLi.setVisibility(View.GONE);
			mDepartTypeAr.setVisibility(View.GONE);
			mArriveeTypeAr.setVisibility(View.GONE);
			mDepartTypeSep1.setVisibility(View.GONE);
			mDepartTypeSep2.setVisibility(View.GONE);
			mArriveeTypeSep1.setVisibility(View.GONE);
			mArriveeTypeSep2.setVisibility(View.GONE);
		}
		else if (mVille.contentEquals("Vialsace"))
		{
			mIndispoText = (TextView) findViewById(R.id.indispoText);
			mIndispoText.setVisibility(View.VISIBLE);
			mDepartContainer = (LinearLayout) findViewById(R.id.departContainer);
			mDepartContainer.setVisibility(View.GONE);
			mArriveeContainer = (LinearLayout) findViewById(R.id.arriveeContainer);
			mArriveeContainer.setVisibility(View.GONE);
			mDepartTypeAd.setVisibility(View.GONE);
			mArriveeTypeAd.setVisibility(View.GONE);
			mDepartTypeLi.setVisibility(View.GONE);
			mArriveeTypeLi.setVisibility(View.GONE);
			mDepartTypeAr.setVisibility(View.GONE);
			mArriveeTypeAr.setVisibility(View.GONE);
			mDepartTypeSep1.setVisibility(View.GONE);
			mDepartTypeSep2.setVisibility(View.GONE);
			mArriveeTypeSep1.setVisibility(View.GONE);
			mArriveeTypeSep2.setVisibility(View.GONE);
		}
		else
		{
			// The file name is the same for every city that reaches this branch. mesAlert stays
			// empty unless the stored data is refreshed; an empty mesAlert later selects the
			// download message instead of the update message.
			mAutoCompleteDb = new AutoCompleteDb(this);
			String mesAlert = "";

			File autoCompleteFile = new File(Environment.getExternalStorageDirectory()
					+ getApplicationContext().getString(R.string.fn_sdcardFolder) + "/autocompletion_-_Lyon.dat");
			if (autoCompleteFile.exists())
			{
				// Si le fichier autocompletion_-_Lyon.dat existe déjà et que l'état de l'auto-complétion
				// n'est pas '0', on met à jour les données.
				if (HorairesHelper.getEtatAutoCompletion(getApplicationContext(), mVille) != '0')
				{
					autoCompleteFile.delete();
					mAutoCompleteDb.open();
					mAutoCompleteDb.deleteAllAutocomplete();
					mesAlert = getApplicationContext().getString(R.string.mes_updateAutoCompleteDb);
				}
			}
			// getMaxId() == 0 means no rows. The user is asked before anything is built, and
			// answering no leaves both fields without suggestions.
			if (mAutoCompleteDb.getMaxId() == 0)
			{
				if (mesAlert.length() == 0)
					mesAlert = getApplicationContext().getString(R.string.mes_downloadAutoCompleteDb);
				AlertBeforeGenerateAutoCompleteDb(mesAlert);
			}
			else
			{
				mAutoCompleteGenerated = true;
				afterAutocompleteDbGeneration();
			}
			mDepartTypeAd.setVisibility(View.GONE);
			mArriveeTypeAd.setVisibility(View.GONE);
			mDepartTypeLi.setVisibility(View.GONE);
			mArriveeTypeLi.setVisibility(View.GONE);
			mDepartTypeAr.setVisibility(View.GONE);
			mArriveeTypeAr.setVisibility(View.GONE);
			mDepartTypeSep1.setVisibility(View.GONE);
			mDepartTypeSep2.setVisibility(View.GONE);
			mArriveeTypeSep1.setVisibility(View.GONE);
			mArriveeTypeSep2.setVisibility(View.GONE);
		}
	}

	/**
	 * The dialog cannot be cancelled; only yes or no closes it. Yes shows a progress dialog and
	 * fills the database on a worker thread from the file FileHelper.getFile returns. A null file
	 * leaves mAutoCompleteGenerated false, so afterAutocompleteDbGeneration then attaches nothing.
	 */
	public void AlertBeforeGenerateAutoCompleteDb(String mesAlert)
	{
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		// Inside the listener classes, this is the listener, so the activity is captured here for
		// the dialog and the context calls.
		final Itineraire itineraire = this;
		alt_bld.setTitle(getBaseContext().getString(R.string.mes_generateAutoCompleteDb)).setMessage(mesAlert)
				.setIcon(R.drawable.logo_36px)
				.setCancelable(false)
				.setNegativeButton(getBaseContext().getString(R.string.no),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								return;
							}
						})
				.setPositiveButton(getBaseContext().getString(R.string.yes),
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int id)
							{
								mProgressDialog = new ProgressDialog(itineraire);
								mProgressDialog.setTitle(itineraire.getBaseContext().getString(R.string.mes_pleaseWait));
								mProgressDialog.setMessage(itineraire.getBaseContext().getString(R.string.mes_generateAutoCompleteDb));
								mProgressDialog.setIcon(R.drawable.logo_36px);
								mProgressDialog.setCancelable(false);
								mProgressDialog.show();
								new Thread()
								{
									public void run()
									{
										try
										{
											File mFichier = FileHelper.getFile(itineraire.getBaseContext(), mVille,
													"autocompletion_-_Lyon.dat");

											if (mFichier != null)
											{
												// Clearing before the fill means a rebuild after a
												// partial earlier fill does not keep old rows next
												// to the new ones.
												mAutoCompleteDb.deleteAllAutocomplete();
												mAutoCompleteDb.fillDbFromFile(mFichier);
												mAutoCompleteGenerated = true;
											}
										}
										catch (Exception e)
										{
											e.printStackTrace();
										}
										finally
										{
											// Runs on success and failure alike, so the progress
											// dialog is always closed.
											// afterAutocompleteDbGeneration then attaches adapters
											// only if the fill succeeded. A dialog no longer shown
											// means onDestroy closed it: the screen is gone.
											runOnUiThread(new Runnable()
											{
												public void run()
												{
													if (mProgressDialog.isShowing())
													{
														mProgressDialog.dismiss();
														afterAutocompleteDbGeneration();
													}
												}
											});
										}
									}
								}.start();
							}
						});
		AlertDialog alert = alt_bld.create();
		alert.show();
	}

	/**
	 * Does nothing unless the database is ready. The cursor is opened with an empty filter string
	 * and wrapped in one adapter for both fields. setThreshold(3) means suggestions appear only
	 * after three characters are typed.
	 */
	private void afterAutocompleteDbGeneration()
	{
		if (mAutoCompleteGenerated)
		{
			mAutoCompleteCursor = mAutoCompleteDb.getAutoCompleteCursor("");
			mAutoCompleteAdapter = new AutoCompleteAdapter(getBaseContext(), mAutoCompleteCursor);
			mArriveeText.setAdapter(mAutoCompleteAdapter);
			mArriveeText.setThreshold(3);
			mDepartText.setAdapter(mAutoCompleteAdapter);
			mDepartText.setThreshold(3);

			mDepartText.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					// The hidden value is looked up in the database on a worker thread, by the
					// exact text left in the field after the pick, and saved to the stop history
					// when storage is mounted. Focus moves to the arrival field at once, without
					// waiting for the lookup.
					new Thread()
					{
						public void run()
						{
							mDepartName = mDepartText.getText().toString();
							mDepartHiddenValue = mAutoCompleteDb.getAutoCompleteValue(mDepartName);
							mDepartSelected = true;
							if (isExternalStorageWritable())
								addHistoriqueStopEntry(mDepartHiddenValue, mDepartName);
						}
					}.start();
					mArriveeText.requestFocus();
				}
			});
			mArriveeText.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
				{
					new Thread()
					{
						public void run()
						{
							mArriveeName = mArriveeText.getText().toString();
							mArriveeHiddenValue = mAutoCompleteDb.getAutoCompleteValue(mArriveeName);
							mArriveeSelected = true;
							if (isExternalStorageWritable())
								addHistoriqueStopEntry(mArriveeHiddenValue, mArriveeName);
						}
					}.start();
				}
			});
		}
	}

	/**
	 * The type labels of an end are disabled while a spinner of parsed choices is shown, and
	 * enabled again when the free-text field returns. This keeps the displayed type the one the
	 * list was fetched with.
	 */
	private void setEnabledDepartType(boolean enabled)
	{
		mDepartTypeAr.setEnabled(enabled);
		mDepartTypeLi.setEnabled(enabled);
		mDepartTypeAd.setEnabled(enabled);
	}

	private void setEnabledArriveeType(boolean enabled)
	{
		mArriveeTypeAr.setEnabled(enabled);
		mArriveeTypeLi.setEnabled(enabled);
		mArriveeTypeAd.setEnabled(enabled);
	}

	/**
	 * Moves the departure type one step in the cycle Ad -> Li -> Ar -> Ad. The new label turns
	 * white and bold and the other two take the separator's colour. Only Ar turns the Mulhouse
	 * stop suggestions on; Ad and Li get the empty adapter.
	 */
	private void toggleDepartType()
	{
		// The separator is never highlighted, so its default colour serves as the unselected
		// colour for all three labels.
		ColorStateList csl = mDepartTypeSep1.getTextColors();
		if (mDepartTypeStr.equals("Ad"))
		{
			mDepartTypeStr = "Li";
			mDepartTypeAd.setTypeface(Typeface.DEFAULT);
			mDepartTypeAd.setTextColor(csl.getDefaultColor());
			mDepartTypeLi.setTypeface(Typeface.DEFAULT_BOLD);
			mDepartTypeLi.setTextColor(getResources().getColor(R.color.solid_white));
			mDepartTypeAr.setTextColor(csl.getDefaultColor());
			mDepartTypeAr.setTypeface(Typeface.DEFAULT);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, AUTOCOMPLETETAB_EMPTY);
			mDepartText.setAdapter(adapter);
		}
		else if (mDepartTypeStr.equals("Li"))
		{
			mDepartTypeStr = "Ar";
			mDepartTypeAd.setTypeface(Typeface.DEFAULT);
			mDepartTypeAd.setTextColor(csl.getDefaultColor());
			mDepartTypeLi.setTypeface(Typeface.DEFAULT);
			mDepartTypeLi.setTextColor(csl.getDefaultColor());
			mDepartTypeAr.setTextColor(getResources().getColor(R.color.solid_white));
			mDepartTypeAr.setTypeface(Typeface.DEFAULT_BOLD);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, AUTOCOMPLETETAB_MULHOUSE);
			mDepartText.setAdapter(adapter);
		}
		else
		{
			mDepartTypeStr = "Ad";
			mDepartTypeAd.setTextColor(getResources().getColor(R.color.solid_white));
			mDepartTypeAd.setTypeface(Typeface.DEFAULT_BOLD);
			mDepartTypeLi.setTextColor(csl.getDefaultColor());
			mDepartTypeLi.setTypeface(Typeface.DEFAULT);
			mDepartTypeAr.setTextColor(csl.getDefaultColor());
			mDepartTypeAr.setTypeface(Typeface.DEFAULT);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, AUTOCOMPLETETAB_EMPTY);
			mDepartText.setAdapter(adapter);
		}
	}

	/**
	 * Steps the cycle until the current type is the requested one, with at most three steps. From
	 * Ad, asking for "Ar" toggles Ad -> Li, then Li -> Ar, and stops after two steps. An unknown
	 * code runs all three steps and ends back on the starting type.
	 */
	private void selectDepartType(String departType)
	{
		int cmpt = 0;
		while (departType.contains(mDepartTypeStr) == false && cmpt < 3)
		{
			toggleDepartType();
			cmpt++;
		}
	}

	/**
	 * Same search for the arrival end, through toggleArriveeType and its identical Ad -> Li -> Ar
	 * cycle.
	 */
	private void selectArriveeType(String arriveeType)
	{
		int cmpt = 0;
		while (arriveeType.contains(mArriveeTypeStr) == false && cmpt < 3)
		{
			toggleArriveeType();
			cmpt++;
		}
	}


	/**
	 * Change le type d'adresse : adresse postale/lieu public/arrêt
	 */	
	private void toggleArriveeType() {
		// Mirror of toggleDepartType for the arrival labels. The separator's default colour marks
		// the unselected labels, and only the Li -> Ar step restores the Mulhouse suggestions.
		ColorStateList csl = mArriveeTypeSep1.getTextColors();
		
		//La valeur est donc Ad
		if (mArriveeTypeStr.equals("Ad")) {
			mArriveeTypeStr = "Li";	
			mArriveeTypeAd.setTypeface(Typeface.DEFAULT);
			mArriveeTypeAd.setTextColor(csl.getDefaultColor());
			
			mArriveeTypeLi.setTypeface(Typeface.DEFAULT_BOLD);
			mArriveeTypeLi.setTextColor(this.getResources().getColor(R.color.solid_white));
			
			mArriveeTypeAr.setTypeface(Typeface.DEFAULT);
			mArriveeTypeAr.setTextColor(csl.getDefaultColor());
			
			//Reset autocomplete			
	        ArrayAdapter<String> ArriveeAutoCompleteAdapter = new ArrayAdapter<String>(Itineraire.this,android.R.layout.simple_dropdown_item_1line,AUTOCOMPLETETAB_EMPTY);
			mArriveeText.setAdapter(ArriveeAutoCompleteAdapter);
		}
		//La valeur est donc Li
		else if (mArriveeTypeStr.equals("Li")) {
			mArriveeTypeStr = "Ar";
			mArriveeTypeAd.setTypeface(Typeface.DEFAULT);
			mArriveeTypeAd.setTextColor(csl.getDefaultColor());

			mArriveeTypeLi.setTypeface(Typeface.DEFAULT);
			mArriveeTypeLi.setTextColor(csl.getDefaultColor());

			mArriveeTypeAr.setTypeface(Typeface.DEFAULT_BOLD);
			mArriveeTypeAr.setTextColor(this.getResources().getColor(R.color.solid_white));

			//Enable autocomplete
	        ArrayAdapter<String> ArriveeAutoCompleteAdapter = new ArrayAdapter<String>(Itineraire.this,android.R.layout.simple_dropdown_item_1line,AUTOCOMPLETETAB_MULHOUSE);
			mArriveeText.setAdapter(ArriveeAutoCompleteAdapter);					
		}
		//La valeur est donc Ar
		else {
			mArriveeTypeStr = "Ad";
			mArriveeTypeAd.setTypeface(Typeface.DEFAULT_BOLD);
			mArriveeTypeAd.setTextColor(this.getResources().getColor(R.color.solid_white));

			mArriveeTypeLi.setTypeface(Typeface.DEFAULT);
			mArriveeTypeLi.setTextColor(csl.getDefaultColor());

			mArriveeTypeAr.setTypeface(Typeface.DEFAULT);
			mArriveeTypeAr.setTextColor(csl.getDefaultColor());

			//Reset autocomplete
	        ArrayAdapter<String> ArriveeAutoCompleteAdapter = new ArrayAdapter<String>(Itineraire.this,android.R.layout.simple_dropdown_item_1line,AUTOCOMPLETETAB_EMPTY);
			mArriveeText.setAdapter(ArriveeAutoCompleteAdapter);
		}
	}
	
	/**
	 * histoPos is the history spinner position minus one. The stored query string is sent as it
	 * was saved, and the entry is not moved to the top of the history. For the Mulhouse and
	 * Vialsace queries, which carry date and time, the replay keeps the ones saved with the entry.
	 */
	private void validateFromHistorique(int histoPos) {
		if(mAutoCompleteGenerated) {
			// Fermer la database
			mAutoCompleteDb.close();
		}
		
		// Transmission des informations à l'activité d'affichage de la liste 
		Intent i = new Intent(getBaseContext(), ItineraireListe.class);
		i.putExtra("adresse", mHistorique_array[histoPos][0]);
		i.putExtra("depart", mHistorique_array[histoPos][1]);
		i.putExtra("arrivee", mHistorique_array[histoPos][2]);
		i.putExtra("optionville", mVille);
        startActivityForResult(i, ACTIVITY_ITINERAIRE_LISTE);
	}

	/**
	 * Lookups run on their own threads, so this call can only launch the search when both flags
	 * were already true on entry. With both ends typed, the first call starts two lookups and
	 * returns without searching. The search starts on a later call, once the lookups have set both
	 * flags.
	 */
	private void validateInput() 
	{		
		if (mDepartSelected == false) {
			// Rechercher le départ
			validateDepart();
		}
		if (mArriveeSelected == false) {
			// Rechercher l'arrivée
			validateArrivee();
		}
		if (mDepartSelected == true && mArriveeSelected == true) {
			//Hide soft keyboard
	        InputMethodManager in = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	        in.hideSoftInputFromWindow(mArriveeText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			validateAll();
		}
	}
	
	/**
	 * Always called from a worker thread, so its work is posted to the UI thread. A null array
	 * returns the end to free text. Several rows switch to the spinner. Exactly one row fills the
	 * field. The list parsers allocate 100 rows, so their lists always take the spinner branch; a
	 * single row comes only from a hidden-field page or a one-match Lyon answer.
	 */
	private void setDepart()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if(mDepart_array == null)
				{
					mDepartSelected = false;
					mDepartText.setVisibility(View.VISIBLE);
					mDepartSpinner.setVisibility(View.GONE);
					
					setEnabledDepartType(true);
				}
				else if (mDepart_array.length > 1) 
				{
					mDepartSelected = false;
					mDepartText.setVisibility(View.GONE);
					mDepartSpinner.setVisibility(View.VISIBLE);
					setEnabledDepartType(false);
					majDepartSpinner();
				}
				else
				{
					// The text must be set before mDepartSelected becomes true, because the
					// TextWatcher clears the flag on every edit.
					mDepartText.setText(mDepart_array[0][1].toString());
					mDepartHiddenValue = mDepart_array[0][0].toString(); //départ
					mDepartName = mDepart_array[0][1].toString();
					
					mDepartSelected = true;
					if(isExternalStorageWritable() == true)
					{
						// For Mulhouse the stored name gets its type suffix. "Gare Centrale"
						// picked as Ar becomes "Gare Centrale - (Arrêt)". mDepartName itself is
						// changed, so the suffix also reaches the itinerary history and the name
						// given to ItineraireListe.
						if(mVille.equalsIgnoreCase("Mulhouse"))
						{
							if(mDepartTypeStr.equals("Ar"))
								mDepartName = mDepartName.concat(" - (Arrêt)");
							else if(mDepartTypeStr.equals("Ad"))
								mDepartName = mDepartName.concat(" - (Adresse)");
							else if(mDepartTypeStr.equals("Li"))
								mDepartName = mDepartName.concat(" - (Lieu public)");							
						}
						//Add in histo database
						addHistoriqueStopEntry(mDepartHiddenValue, mDepartName);
					}
				}
			}	
		});
	}
	
	/**
	 * Mirror of setDepart for the arrival end. On a single match it also disables the arrival type
	 * labels.
	 */
	private void setArrivee()
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if(mDestination_array == null)
				{
					mArriveeSelected = false;
					mArriveeText.setVisibility(View.VISIBLE);
					mDestinationSpinner.setVisibility(View.GONE);
					
					setEnabledArriveeType(true);
				}
				else if (mDestination_array.length > 1) 
				{
					mArriveeSelected = false;
					mArriveeText.setVisibility(View.GONE);
					mDestinationSpinner.setVisibility(View.VISIBLE);
					
					setEnabledArriveeType(false);
					majDestinationSpinner();
				}
				else
				{
					// Rows wider than two columns carry a third value, kept in mArriveeValue.
					if(mDestination_array[0].length > 2)	
						mArriveeValue = mDestination_array[0][2].toString(); //arrivée
					
					mArriveeText.setText(mDestination_array[0][1].toString());
					
					setEnabledArriveeType(false);
					
					mArriveeHiddenValue = mDestination_array[0][0].toString(); //arrivée
					mArriveeName = mDestination_array[0][1].toString();
					
					mArriveeSelected = true;
					if(isExternalStorageWritable() == true)
					{
						if(mVille.equalsIgnoreCase("Mulhouse"))
						{
							if(mArriveeTypeStr.equals("Ar"))
								mArriveeName = mArriveeName.concat(" - (Arrêt)");
							else if(mArriveeTypeStr.equals("Ad"))
								mArriveeName = mArriveeName.concat(" - (Adresse)");
							else if(mArriveeTypeStr.equals("Li"))
								mArriveeName = mArriveeName.concat(" - (Lieu public)");
						}
						//Add in histo database
						addHistoriqueStopEntry(mArriveeHiddenValue, mArriveeName);
					}
				}
			}	
		});
	}

	/**
	 * The hidden value starts as the raw text with é, è and ê replaced by e, so "Génie" becomes
	 * "Genie"; other accented letters are kept. getDepartChoix sends it, and a result of -1 shows
	 * the retry dialog on the UI thread.
	 */
	private void validateDepart()
	{
		mDepartHiddenValue = mDepartText.getText().toString();
		//Remplacement des accents pas conventionels pour sécuriser l'url
		mDepartHiddenValue = mDepartHiddenValue.replace("é", "e");
		mDepartHiddenValue = mDepartHiddenValue.replace("è", "e");
		mDepartHiddenValue = mDepartHiddenValue.replace("ê", "e");
		//Thread chargé de récupérer les correspondances départ
		new Thread() 
		{
			public void run() 
			{
				//Lancement de la recherche sur les serveurs
				if(getDepartChoix() != -1)
				{
					setDepart();
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							AlertNoConnectionRetry(0);
						}
					});
				}
			}
		}.start();
	}
	
	/**
	 * Mirror of validateDepart for the arrival field. getArriveeChoix sends the hidden value and
	 * setArrivee shows the result.
	 */
	private void validateArrivee()
	{
		mArriveeHiddenValue = mArriveeText.getText().toString();
		//Remplacement des accents pas conventionels pour sécuriser l'url
		mArriveeHiddenValue = mArriveeHiddenValue.replace("é", "e");
		mArriveeHiddenValue = mArriveeHiddenValue.replace("è", "e");
		mArriveeHiddenValue = mArriveeHiddenValue.replace("ê", "e");
		//Thread chargé de récupérer les correspondances arrivée
		new Thread() 
		{
			public void run() 
			{
				if(getArriveeChoix() != -1)
				{
					setArrivee();
				}
				else
				{
					runOnUiThread(new Runnable() {
						@Override
						public void run()
						{
							AlertNoConnectionRetry(0);
						}
					});
				}
			}
		}.start();		
	}

	
	/**
	 * Re-reads the clock, then builds the city's query from both hidden values. Any exception,
	 * such as a null name in the Lyon branch, shows the connection-error toast and nothing starts.
	 * A city matched by no branch leaves adresse empty, and that empty query is still stored and
	 * passed on.
	 */
	private void validateAll() 
	{ 
		//Concaténation de l'url de recherche
		String adresse = "";		
		initDateVariables();
		
	    //On formate l'URL utilisée pour récupérer les informations
	    try 
	    {
	    	// Mulhouse
			if (mVille.equalsIgnoreCase("Mulhouse")) {
				// Hidden values and types are appended without URL encoding. The date is
				// day/month/year with only the month padded, so day 5 in March gives "5/03/"
				// followed by the year.
				adresse = "http://www.solea.info/arret.html?"
						+ "itineraire=1"
						+ "&geo_itineraire_action=etape2"
						+ "&start_type=" + mDepartTypeStr.toString() //Ad / Li / Ar
						+ "&end_type=" + mArriveeTypeStr.toString() //Ad / Li / Ar
						+ "&start_no_rue=&end_no_rue="
						+ "&start=" + mDepartHiddenValue.toString() //valeur hidden
						+ "&end=" + mArriveeHiddenValue.toString() //valeur hidden
						+ "&choix=D"
						+ "&datedebut=" + Integer.toString(mDay) + "/" + mMonth + "/" + Integer.toString(mYear) //Format jour/mois/année
						+ "&heure=" + Integer.toString(mHour) + "&min=" + mMinute;
			}
			// Strasbourg
			else if (mVille.equalsIgnoreCase("Strasbourg")) {
				// RECUPERATION
				String comDep = "";
				// A hidden value without the marker throws at [1]. The catch then blanks both
				// communes and the departure point, while pointArr keeps whatever was read before
				// the throw.
				String pointDep = "";
				String comArr = "";
				String pointArr = "";
				
				// Récupération des champs
				try {
					// Same layout as in the branch below: point before "<sepcomStop>", commune
					// after it. The points are encoded as in that branch.
					pointDep = mDepartHiddenValue.split("<sepcomStop>")[0];
					comDep = mDepartHiddenValue.split("<sepcomStop>")[1];
					
					pointArr = mArriveeHiddenValue.split("<sepcomStop>")[0];
					comArr = mArriveeHiddenValue.split("<sepcomStop>")[1];
				}
				catch (Exception e) {
					e.printStackTrace();
					comDep = "";
					pointDep = "";
					comArr = "";
				}
				// URLEncoder turns $ into %24, and that is turned back so the $-separated fields
				// stay literal. "NOM ARRET$123" becomes "NOM+ARRET$123".
				pointDep = URLEncoder.encode(pointDep,"ISO-8859-1").replace("%24", "$");
				pointArr = URLEncoder.encode(pointArr,"ISO-8859-1").replace("%24", "$");
				// The Strasbourg query enables bus and tram only; coach and train are sent as 0.
				adresse = "http://www.vialsace.eu/ri/index.asp?"
						+"comDep="+comDep
						+ "&pointDep="+pointDep
						+ "&numDep="
						+ "&comArr="+comArr
						+ "&pointArr="+pointArr
						+ "&numArr="
						+ "&laDate="+Integer.toString(mDay) + "/" + mMonth + "/" + Integer.toString(mYear)
						+ "&lHeure="+Integer.toString(mHour)
						+ "&laMinute="+mMinute
						+ "&leMeridien="
						+ "&typeDate=68"
						+ "&critereRI=1" 
						+ "&goodWalker="
						+ "&showEco="
						+ "&modeBus=1&modeCar=0&modeTrain=0&modeTram=1&modeTAD=0&modeAvion=&modeVelo="
						+ "&depMode=4&arrMode=4&rub_code=4"
						+ "&laction=synthese"
						+ "&itimode=1";
			}
			// Vialsace
			else if (mVille.equalsIgnoreCase("Vialsace")) {
				// RECUPERATION
				String comDep = "";
				String pointDep = "";
				String comArr = "";
				String pointArr = "";
				
				// Récupération des champs
				try {
					// Same point and commune layout as in the Strasbourg branch, with the same
					// blanking when the marker is missing.
					pointDep = mDepartHiddenValue.split("<sepcomStop>")[0];
					comDep = mDepartHiddenValue.split("<sepcomStop>")[1];
					
					pointArr = mArriveeHiddenValue.split("<sepcomStop>")[0];
					comArr = mArriveeHiddenValue.split("<sepcomStop>")[1];
				}
				catch (Exception e) {
					e.printStackTrace();
					comDep = "";
					pointDep = "";
					comArr = "";
				}
				// Same ISO-8859-1 encoding with %24 turned back into $, done in two steps.
				pointDep = URLEncoder.encode(pointDep,"ISO-8859-1");
				pointArr = URLEncoder.encode(pointArr,"ISO-8859-1");
				pointDep = pointDep.replace("%24", "$");
				pointArr = pointArr.replace("%24", "$");
				
				// Unlike Strasbourg, this query enables bus, coach, train and tram.
				adresse = "http://www.vialsace.eu/ri/index.asp?"
						+"comDep="+comDep
						+ "&pointDep="+pointDep
						+ "&numDep="
						+ "&comArr="+comArr
						+ "&pointArr="+pointArr
						+ "&numArr="
						+ "&laDate="+Integer.toString(mDay) + "/" + mMonth + "/" + Integer.toString(mYear)
						+ "&lHeure="+Integer.toString(mHour)
						+ "&laMinute="+mMinute
						+ "&leMeridien="
						+ "&typeDate=68"
						+ "&critereRI=1" 
						+ "&goodWalker="
						+ "&showEco="
						+ "&modeBus=1&modeCar=1&modeTrain=1&modeTram=1&modeTAD=&modeAvion=&modeVelo="
						+ "&depMode=4&arrMode=4&rub_code=4"
						+ "&laction=synthese"
						+ "&itimode=1";
			}
			else if (mVille.equalsIgnoreCase("Lyon")) {
				// The Lyon request goes to a parser page under url_folder and asks for three
				// itineraries. Both names and both hidden values are encoded in ISO-8859-1, so all
				// four must be non-null; a null one throws and ends in the toast.
				adresse = getString(R.string.url_folder) + "Parser_Lyon.php" + "?" + "nbItineraires=" + "3"
						+ "&depart=" + URLEncoder.encode(mDepartName,"ISO-8859-1") 
						+ "&departValue=" + URLEncoder.encode(mDepartHiddenValue,"ISO-8859-1") + "&arrivee=" + URLEncoder.encode(mArriveeName,"ISO-8859-1")
						+ "&arriveeValue=" + URLEncoder.encode(mArriveeHiddenValue,"ISO-8859-1");
			}
			
			// The query is saved before the list starts. addHistoriqueEntry matches on the two
			// names, so searching the same pair again only moves it to the top with the new query.
			if (isExternalStorageWritable() == true)
			{	
				//Add the query in database
				addHistoriqueEntry(adresse, mDepartName, mArriveeName);
			}
								
			// The database is closed before leaving the screen; nothing in this class reopens it
			// when the user comes back.
			if(mAutoCompleteGenerated) {
				//Close the database
				mAutoCompleteDb.close();
			}

			// Transmission des informations à l'activité d'affichage de la liste
			Intent i = new Intent(getBaseContext(), ItineraireListe.class);
			i.putExtra("adresse", adresse);
			i.putExtra("depart", mDepartName);
			i.putExtra("arrivee", mArriveeName);
			i.putExtra("optionville", mVille);
	        startActivityForResult(i, ACTIVITY_ITINERAIRE_LISTE);
	        
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), getString(R.string.mes_ConnexionError), Toast.LENGTH_SHORT).show();
		}

	} 

	/**
	 * Steps back one level. With both ends chosen, only the arrival returns to free text. With
	 * only the departure chosen, an arrival list is dropped; with no list, typed arrival text is
	 * cleared, or if the field is empty both ends reset. With no departure chosen, the departure
	 * text is cleared, or a departure list resets both ends.
	 */
	private void cancelButtonDepart()
	{
		String editDesttStr = mArriveeText.getText().toString();

		if (mDepartSelected == true && mArriveeSelected == true)
		{
			// On remet le champ éditable uniquement
			initEntriesA();
			mDestination_array = null;
		}
		else if (mDepartSelected == true && mArriveeSelected == false)
		{
			if(mDestination_array == null)
			{
				if(editDesttStr.length() > 0)
					mArriveeText.setText("");
				else
					initEntriesDA();
			}
			else if(mDestination_array.length > 1)
			{	
				// On remet le champ éditable uniquement
				initEntriesA();
				mDestination_array = null;
			}
			else
			{
				// On remet le champ éditable uniquement
				initEntriesA();
				mDestination_array = null;
			}
		}
		else
		{	
			if(mDepart_array == null)
			{
				mDepartText.setText("");
			}
			else
			{
				initEntriesDA();
			}
		}
	}

	/**
	 * Both ends go back to enabled free text, with both flags cleared. Only mDepart_array is
	 * dropped; mDestination_array keeps its rows until a lookup or the history replaces it.
	 */
	private void initEntriesDA() 
	{
		mDepartSelected = false;
		mArriveeSelected = false;
		mDepart_array = null;
		
		mDepartText.setVisibility(View.VISIBLE);
		mDepartText.setEnabled(true);
		setEnabledDepartType(true);
		
		mDepartSpinner.setVisibility(View.GONE);

		mArriveeText.setVisibility(View.VISIBLE);
		mArriveeText.setEnabled(true);
		setEnabledArriveeType(true);
		
		mDestinationSpinner.setVisibility(View.GONE);

	}

	/**
	 * Only the arrival goes back to free text. The departure choice, its flag and its array stay
	 * as they are.
	 */
	private void initEntriesA()
	{
		mArriveeSelected = false;

		mArriveeText.setVisibility(View.VISIBLE);
		mArriveeText.setEnabled(true);

		setEnabledArriveeType(true);
		
		mDestinationSpinner.setVisibility(View.GONE);
	}

	/**
	 * Always returns 0. mAdapter_historique must already exist, which createHistoriqueSpinner
	 * ensures. The spinner is enabled only when at least one history row is present.
	 */
	private int populateHistoriqueFields() {
		int erreur = 0;

		majHistoriqueSpinner();
		if(mHistorique_array != null){
			if(mHistorique_array.length < 1)
				mHistoriqueSpinner.setEnabled(false);
			else
				mHistoriqueSpinner.setEnabled(true);
		}
		else {
			mHistoriqueSpinner.setEnabled(false);
		}

		return(erreur);
	}
	
	/**
	 * Copies the stop history into the chosen end's array and swaps the text field for the
	 * spinner, which performClick then opens. The spinner handler reads row position - 1, like a
	 * parsed list. Without stop history, a toast is shown and the field stays as it is.
	 */
	private void populateHistoriqueStopField(int field)
	{
		int k;
		if(mHistoriqueStop_array != null){
			switch (field) {
			case CONST_DEPART:
				mDepart_array = new String[mHistoriqueStop_array.length][2];
				
				for (k = 0; k < mHistoriqueStop_array.length; k++) {
					mDepart_array[k][0] = mHistoriqueStop_array[k][0];
					mDepart_array[k][1] = mHistoriqueStop_array[k][1];
				}
				
				if(mDepart_array.length > 0)
				{
					mDepartText.setVisibility(View.GONE);
					mDepartSpinner.setVisibility(View.VISIBLE);
					
					setEnabledDepartType(false);
					
					majDepartSpinner();
					mDepartSpinner.performClick();
				}
						
				break;
			
			case CONST_ARRIVEE:
				mDestination_array = new String[mHistoriqueStop_array.length][2];
				
				for (k = 0; k < mHistoriqueStop_array.length; k++) {
					mDestination_array[k][0] = mHistoriqueStop_array[k][0];
					mDestination_array[k][1] = mHistoriqueStop_array[k][1];
				}
				
				if(mDestination_array.length > 0)
				{
					mArriveeText.setVisibility(View.GONE);
					mDestinationSpinner.setVisibility(View.VISIBLE);
					
					setEnabledArriveeType(false);
					
					majDestinationSpinner();
					mDestinationSpinner.performClick();
				}
				
				break;

			default:
				break;
			}
		}
		else {
			Toast.makeText(getBaseContext(), getString(R.string.mes_noHistoStops), Toast.LENGTH_SHORT).show();
		}
	}


	/******************** ADD NEW HISTORIQUE ENTRY !! ***********************************/
	/**
	 * Add one entry to the Historique and save it (Historique file)
	 * 
	 * @param adresse
	 * @param depart
	 * @param arrivee
	 * @return 0 if ok, -1 if error occured
	 */
	public int addHistoriqueEntry(String adresse, String depart, String arrivee)  {

		// Re-reads the file first, so the change starts from what is on disk. An existing
		// departure-arrival pair is handed to majHistoriqueEntry, which moves it to the top. A new
		// pair is put at row 0 with the old rows shifted down, and the first ten rows are written
		// back.
		int histPos;
		boolean histExists;

		// Get Historique
		getHistorique();

		// If no Historique file
		if (mHistorique_array == null || mHistorique_array.length == 0) {
			// Array.newInstance with dimensions {1, 3} creates a String[1][3], the same shape as a
			// parsed history row.
			int[] tArray = {1, 3};
			mHistorique_array = (String[][]) Array.newInstance(String.class, tArray);
			mHistorique_array[0][0] = adresse;
			mHistorique_array[0][1] = depart;
			mHistorique_array[0][2] = arrivee;

		} // else historique exists
		else {

			// Does the depart-arrivee couple already exists ? -> replace at the top!
			histExists = false;
			histPos = -1;

			// Copy Historique in temp array
			int[] tArray = {mHistorique_array.length, 3};
			String[][] tempHistorique_array = (String[][])
					Array.newInstance(String.class, tArray);

			for (int i=0; i < mHistorique_array.length; i++) {
				tempHistorique_array[i][0] = mHistorique_array[i][0];
				tempHistorique_array[i][1] = mHistorique_array[i][1];
				tempHistorique_array[i][2] = mHistorique_array[i][2];

				// Only the names are compared, not the query. Mulhouse names carry their type
				// suffix, so the same place saved as a stop and as an address gives two separate
				// pairs.
				if (tempHistorique_array[i][1].equals(depart) && tempHistorique_array[i][2].equals(arrivee)) {
					histExists = true;
					histPos = i;
					break;
				}
			}

			// If couple not already exists -> put it to the top
			if (!histExists) {
				// Recreate historique_array (for writing done next) 
				int[] mHArray = {tempHistorique_array.length + 1, 3};
				mHistorique_array = (String[][])
						Array.newInstance(String.class, mHArray);

				// Put new entry at the top
				mHistorique_array[0][0] = adresse;
				mHistorique_array[0][1] = depart;
				mHistorique_array[0][2] = arrivee;

				// Put old entries after
				for (int i = 0; i < tempHistorique_array.length; i++) {
					mHistorique_array[i+1][0] = tempHistorique_array[i][0];
					mHistorique_array[i+1][1] = tempHistorique_array[i][1];
					mHistorique_array[i+1][2] = tempHistorique_array[i][2];
				}

			} else {
				// Returns 0 whatever majHistoriqueEntry returns, so a failed rewrite of an
				// existing pair is not reported to the caller.
				majHistoriqueEntry(histPos, adresse);
				return 0;
			}

		}

		// Write to EXTERNAL_STORAGE
		FileWriter fW = null;
		try {
			fW = new FileWriter(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueFilename);

			// Limit the number of saved entries to 10
			int max = 10;
			if (mHistorique_array.length < 11) {
				max = mHistorique_array.length;
			}
			for (int i=0; i < max; i++) {
				fW.write( mHistorique_array[i][0] + ">>" + mHistorique_array[i][1] + ">>" + mHistorique_array[i][2] + "\n" );
			}

		} catch(Exception e) {
			// return with error
			e.printStackTrace(); 
			// On a failed open or write, the method returns -1 but mHistorique_array keeps the new
			// order in memory.
			return -1;

		} finally {
			try {
				if (fW != null) fW.close();
			} catch (IOException e) {
				// return with error
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}



	/**
	 * Add one entry to the Historique (Stop) and save it (HistoriqueStop file)
	 * @param adresse
	 * @param stop
	 * @return 0 if ok, -1 if error occured
	 */
	public int addHistoriqueStopEntry(String adresse, String stop) {

		// Same flow as addHistoriqueEntry for [hidden value, name] rows. A known name moves to the
		// top with the new hidden value through majHistoriqueStopEntry; a new name goes to row 0,
		// and at most ten rows are written.
		int histPos;
		boolean histExists;

		// Get HistoriqueStop
		getHistoriqueStop();

		// If no Historique file
		if (mHistoriqueStop_array == null || mHistoriqueStop_array.length == 0) {
			int[] tArray = {1, 2};
			mHistoriqueStop_array = (String[][]) Array.newInstance(String.class, tArray);
			mHistoriqueStop_array[0][0] = adresse;
			mHistoriqueStop_array[0][1] = stop;

		} // else historique exists
		else {

			// Does the stop-couple already exists ? -> replace at the top!
			histExists = false;
			histPos = -1;

			// Copy Historique in temp array
			int[] tArray = {mHistoriqueStop_array.length, 2};
			String[][] tempHistorique_array = (String[][])
					Array.newInstance(String.class, tArray);

			for (int i=0; i < mHistoriqueStop_array.length; i++) {
				tempHistorique_array[i][0] = mHistoriqueStop_array[i][0];
				tempHistorique_array[i][1] = mHistoriqueStop_array[i][1];

				// Matching is by display name only. Picking "Gare" again with a different hidden
				// value keeps one "Gare" row, now carrying the new value.
				if (tempHistorique_array[i][1].equals(stop)) {
					histExists = true;
					histPos = i;
					break;
				}
			}

			// If couple not already exists -> put it to the top
			if (!histExists) {
				// Recreate historique_array (for writing done next) 
				int[] mHArray = {tempHistorique_array.length + 1, 2};
				mHistoriqueStop_array = (String[][])
						Array.newInstance(String.class, mHArray);

				// Put new entry at the top
				mHistoriqueStop_array[0][0] = adresse;
				mHistoriqueStop_array[0][1] = stop;

				// Put old entries after
				for (int i = 0; i < tempHistorique_array.length; i++) {
					mHistoriqueStop_array[i+1][0] = tempHistorique_array[i][0];
					mHistoriqueStop_array[i+1][1] = tempHistorique_array[i][1];
				}

			} else {
				majHistoriqueStopEntry(histPos, adresse);
				return 0;
			}

		}

		// Write to EXTERNAL_STORAGE
		FileWriter fW = null;
		try {
			fW = new FileWriter(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueStopFilename);

			// Limit the number of saved entries to 10
			int max = 10;
			// Same cap of ten rows as the itinerary history; with 11 rows in memory, the last one
			// is not written.
			if (mHistoriqueStop_array.length < 11) {
				max = mHistoriqueStop_array.length;
			}
			for (int i=0; i < max; i++) {
				fW.write( mHistoriqueStop_array[i][0] + ">>" + mHistoriqueStop_array[i][1] + "\n" );
			}

		} catch(Exception e) {
			// return with error
			e.printStackTrace(); 
			return -1;

		} finally {
			try {
				if (fW != null) fW.close();
			} catch (IOException e) {
				// return with error
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}




	/******************** UPDATE HISTORIQUE ENTRY !! ***********************************/
	/**
	 * Update Historique : put pos at the top and add adr
	 * @param pos (int)
	 * @param adr
	 * @return 0 if ok, -1 if error occured
	 */
	public int majHistoriqueEntry(int pos, String adr) {

		// Get Historique
		getHistorique();

		// Re-reads the file, puts row pos first with its query replaced by adr, and keeps the
		// other rows in their order. pos must index the array as just re-read, which holds when
		// the caller found it in the same file. If the file gave no rows, the write loop throws
		// and -1 is returned.
		if (mHistorique_array != null && mHistorique_array.length != 0) {
			int[] tArray = {mHistorique_array.length, 3};
			String[][] tempHistorique_array = (String[][])
					Array.newInstance(String.class, tArray);

			for (int i=0; i < mHistorique_array.length; i++) {
				tempHistorique_array[i][0] = mHistorique_array[i][0];
				tempHistorique_array[i][1] = mHistorique_array[i][1];
				tempHistorique_array[i][2] = mHistorique_array[i][2];
			}

			// Recreate historique_array (for writing done next) 
			int[] mHArray = {tempHistorique_array.length, 3};
			mHistorique_array = (String[][])
					Array.newInstance(String.class, mHArray);

			// Put new entry at the top
			mHistorique_array[0][0] = adr;
			// With rows A, B, C and pos 2, the new order is C (with query adr), A, B. All rows are
			// written; getHistorique already limits the read to ten.
			mHistorique_array[0][1] = tempHistorique_array[pos][1];
			mHistorique_array[0][2] = tempHistorique_array[pos][2];

			// Put old entries after
			int ind = 1;
			for (int i = 0; i < tempHistorique_array.length; i++) {
				if (i != pos) {
					mHistorique_array[ind][0] = tempHistorique_array[i][0];
					mHistorique_array[ind][1] = tempHistorique_array[i][1];
					mHistorique_array[ind][2] = tempHistorique_array[i][2];
					ind++;
				}
			}

		}

		// Write to EXTERNAL_STORAGE
		FileWriter fW = null;
		try {
			fW = new FileWriter(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueFilename);

			for (int i=0; i < mHistorique_array.length; i++) {
				fW.write( mHistorique_array[i][0] + ">>" + mHistorique_array[i][1] + ">>" + mHistorique_array[i][2] + "\n" );
			}

		} catch(Exception e) {
			// return with error
			e.printStackTrace(); 
			return -1;

		} finally {
			try {
				if (fW != null) fW.close();
			} catch (IOException e) {
				// return with error
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}



	/**
	 * Update HistoriqueStop : put pos at the top and add adr
	 * @param pos (int)
	 * @param adr
	 * @return 0 if ok, -1 if error occured
	 */
	public int majHistoriqueStopEntry(int pos, String adr) {

		// Get HistoriqueStop
		getHistoriqueStop();

		// Mirror of majHistoriqueEntry for the stop history: row pos moves first with hidden value
		// adr, the rest keep their order, and all rows are rewritten.
		if (mHistoriqueStop_array != null && mHistoriqueStop_array.length != 0) {
			int[] tArray = {mHistoriqueStop_array.length, 2};
			String[][] tempHistorique_array = (String[][])
					Array.newInstance(String.class, tArray);

			for (int i=0; i < mHistoriqueStop_array.length; i++) {
				tempHistorique_array[i][0] = mHistoriqueStop_array[i][0];
				tempHistorique_array[i][1] = mHistoriqueStop_array[i][1];
			}

			// Recreate historique_array (for writing done next) 
			int[] mHArray = {tempHistorique_array.length, 2};
			mHistoriqueStop_array = (String[][])
					Array.newInstance(String.class, mHArray);

			// Put new entry at the top
			mHistoriqueStop_array[0][0] = adr;
			mHistoriqueStop_array[0][1] = tempHistorique_array[pos][1];

			// Put old entries after
			int ind = 1;
			for (int i = 0; i < tempHistorique_array.length; i++) {
				if (i != pos) {
					mHistoriqueStop_array[ind][0] = tempHistorique_array[i][0];
					mHistoriqueStop_array[ind][1] = tempHistorique_array[i][1];
					ind++;
				}
			}

		}

		// Write to EXTERNAL_STORAGE
		FileWriter fW = null;
		try {
			fW = new FileWriter(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueStopFilename);

			for (int i=0; i < mHistoriqueStop_array.length; i++) {
				fW.write( mHistoriqueStop_array[i][0] + ">>" + mHistoriqueStop_array[i][1] + "\n" );
			}

		} catch(Exception e) {
			// return with error
			e.printStackTrace(); 
			return -1;

		} finally {
			try {
				if (fW != null) fW.close();
			} catch (IOException e) {
				// return with error
				e.printStackTrace();
				return -1;
			}
		}

		return 0;
	}



	/******************** GET HISTORIQUE !! ***********************************/
	/**
	 * Get Historique file (for Departure-Arrival)
	 */
	public void getHistorique() {

		// One read of at most 32768 chars; the unused part of the buffer stays '\0' and ends up
		// after the last newline. For a file holding three lines, each ending with "\n", the split
		// gives four pieces and len = 3 drops the trailing one. More than ten lines are cut to
		// ten.
		try {
			char[] inputBuffer = new char[32768];

			// Open File
			File mFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueFilename);

			// If file exists
			if (mFile.exists()) {
				InputStream mIS = new FileInputStream(mFile);
				InputStreamReader mISR = new InputStreamReader(mIS);
				mISR.read(inputBuffer);
				String result = new String(inputBuffer);
				String[] lines = result.split("\n");
				int len = lines.length -1;
				// Limit the number of saved entries to 10
				if (len > 10) len = 10;
				int[] tArray = {len, 3};
				mHistorique_array = (String[][])
						Array.newInstance(String.class, tArray);

				// A "//" line or a line without three non-empty fields is skipped, and the rows
				// read are kept one after the other, with no row of nulls.
				int n = 0;
				for (int i = 0; i < len; i++) {
					// Lines starting with "//" are skipped, but they still count toward the ten
					// lines read, because len is fixed before the loop.
					if (lines[i].startsWith("//")) continue;
					String[] oneAdd = lines[i].split(">>");
					// Lines are split on ">>". A line needs at least three non-empty fields, and a
					// fourth field or more is ignored.
					if (oneAdd != null && oneAdd.length > 2 && oneAdd[0].length() != 0 && oneAdd[1].length() != 0 && oneAdd[2].length() != 0) {
						mHistorique_array[n][0] = oneAdd[0];
						mHistorique_array[n][1] = oneAdd[1];
						mHistorique_array[n][2] = oneAdd[2];
						n++;
					}
				}
				// The array is trimmed to the n rows read. Zero rows give a zero-length array, not
				// null; the loader thread in initHistoriqueButtons checks for both.
				mHistorique_array = Arrays.copyOf(mHistorique_array, n);
			} else {
				mHistorique_array = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHistorique_array = null;
		}
	}


	/**
	 * Get HistoriqueStop (for stop (name))
	 */
	public void getHistoriqueStop() {

		// Same reading rules as getHistorique, for two-field [hidden value, name] lines: one
		// buffered read, the trailing piece dropped, at most ten lines, "//" lines skipped.
		try {
			char[] inputBuffer = new char[32768];

			// Open File
			File mFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + "/" + mHistoriqueStopFilename);

			// If file exists
			if (mFile.exists()) {
				InputStream mIS = new FileInputStream(mFile);
				InputStreamReader mISR = new InputStreamReader(mIS);
				mISR.read(inputBuffer);
				String result = new String(inputBuffer);
				String[] lines = result.split("\n");
				int len = lines.length -1;
				// Limit the number of saved entries to 10
				if (len > 10) len = 10;
				int[] tArray2 = {len, 2};
				mHistoriqueStop_array = (String[][])
						Array.newInstance(String.class, tArray2);

				// As in getHistorique, unusable lines leave no row of nulls.
				int n = 0;
				for (int i = 0; i < len; i++) {
					if (lines[i].startsWith("//")) continue;
					String[] oneAdd = lines[i].split(">>");
					if (oneAdd != null && oneAdd.length > 1 && oneAdd[0].length() != 0 && oneAdd[1].length() != 0) {
						mHistoriqueStop_array[n][0] = oneAdd[0];
						mHistoriqueStop_array[n][1] = oneAdd[1];
						n++;
					}
				}
				mHistoriqueStop_array = Arrays.copyOf(mHistoriqueStop_array, n);
				// Unlike the itinerary history, an empty result becomes null, so callers only need
				// the null test.
				if (mHistoriqueStop_array.length == 0) mHistoriqueStop_array = null;
			} else {
				mHistoriqueStop_array = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			mHistoriqueStop_array = null;
		}
	}


	/******************** GET ADRESS FROM MAP ***********************************/
	public String getAdresseFromMap() {
		// Returns the first line of address.tmp in the user folder, or "" when the file is absent.
		// A read failure shows the history-unreachable toast and also returns "".
		String adress = "";
		Context context = getBaseContext();
		char[] inputBuffer = new char[32768];

		// Open File
		File mapFile = new File(Environment.getExternalStorageDirectory() + getString(R.string.fn_sdcardFolder) + 
				getString(R.string.fn_userFolder) + "/address.tmp");

		// If MapFile exists
		if (mapFile.exists()) {
			try {
				InputStream mIS = new FileInputStream(mapFile);
				InputStreamReader mISR = new InputStreamReader(mIS);
				mISR.read(inputBuffer);
				String result = new String(inputBuffer);
				mISR.close();
				adress = result.split("\n")[0];
			} catch (Exception e) {
				Toast.makeText(context, getString(R.string.mes_historiqueunreachable), Toast.LENGTH_SHORT).show();
				e.printStackTrace();
				return adress;
			}
		}

		return adress;
	}


	/**
	 * Alert if no connection found
	 */
	public void AlertNoConnection() {

			// Plain notice with one Ok button that only closes it. It cannot be cancelled by
			// tapping outside, and its title is blank.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.mes_ConnexionError))
			.setCancelable(false)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			AlertDialog alert = builder.create();
			alert.setTitle("");
			alert.show();
	}


	/**
	 * Alert if no connection found, try again ?
	 * @param operation operation that failed
	 */
	public void AlertNoConnectionRetry(int operation) {

		// The operation argument is not read and both buttons only close the dialog. A new lookup
		// starts only when the user validates again.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.mes_ConnexionErrorRetry))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		})
		.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// do nothing
			}
		});

		AlertDialog alert = builder.create();
		alert.setTitle(getString(R.string.mes_warning));
		alert.setIcon(android.R.drawable.ic_dialog_alert);
		alert.show();
	}



	/**
	 * Split stop departure from query string
	 * @return error code
	 */
	protected int getDepartChoix() {
		// Builds a lookup for the departure alone. For the Mulhouse, Strasbourg and Vialsace sites
		// the arrival is the fixed text "gare", so the page lists choices for the start only. The
		// answer is parsed into mDepart_array. Returns 0 on success and -1 on an empty page, an
		// empty parser result or any exception.
		String adresse;
		String page="";

		String tempStrArrivee;
		adresse=" ";
		// Build site url
		if(mVille.equalsIgnoreCase("Mulhouse"))
		{
			tempStrArrivee="gare";
			adresse="http://www.solea.info/arret.html?itineraire=1&geo_itineraire_action=etape1&start=";
			adresse+=mDepartHiddenValue.toString();
			adresse+="&start_type="+mDepartTypeStr.toString()+"&end=";
			adresse+=tempStrArrivee.toString()+"&end_type=Li&choix=D&datedebut=";
			adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear)+"&heure=";
			adresse+=Integer.toString(mHour)+"&min=";
			adresse+=mMinute;
		}
		else if(mVille.equalsIgnoreCase("Strasbourg"))
		{
			tempStrArrivee="gare";
			adresse="http://www.vialsace.eu/ri/index.asp?rub_code=4&itimode=1&keywordsDep=";
			adresse+=mDepartHiddenValue.toString();
			adresse+="&comDep=0&comDep2=&pointDep=";
			adresse+="&keywordsArr=";
			adresse+=tempStrArrivee;
			adresse+="&comArr=0&comArr2=&pointArr=";
			adresse+="&laDate=";
			adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear);
			adresse+="&typeDate=68";
			adresse+="&lHeure=";
			adresse+=Integer.toString(mHour);
			adresse+="&laMinute=";
			adresse+=mMinute;
			adresse+="&submit=Rechercher+mon+trajet&critereRI=1&modeBus=1&modeCar=0&modeTrain=0&modeTram=1&modeTAD=0&depMode=4&arrMode=4&keywordsVia=&comVia=0&comVia2=&pointVia=&dayVia=0&hourVia=0&minuteVia=30";

		}
		else if(mVille.equalsIgnoreCase("Vialsace"))
		{
			tempStrArrivee="gare";
			adresse="http://www.vialsace.eu/ri/index.asp?rub_code=4&itimode=1&keywordsDep=";
			adresse+=mDepartHiddenValue.toString();
			adresse+="&comDep=0&comDep2=&pointDep=";
			adresse+="&keywordsArr=";
			adresse+=tempStrArrivee;
			adresse+="&comArr=0&comArr2=&pointArr=";
			adresse+="&laDate=";
			adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear);
			adresse+="&typeDate=68";
			adresse+="&lHeure=";
			adresse+=Integer.toString(mHour);
			adresse+="&laMinute=";
			adresse+=mMinute;
			adresse+="&submit=Rechercher+mon+trajet&critereRI=1&modeBus=1&modeCar=1&modeTrain=1&modeTram=1&modeTAD=0&depMode=4&arrMode=4&keywordsVia=&comVia=0&comVia2=&pointVia=&dayVia=0&hourVia=0&minuteVia=30";
		}

		else if(mVille.equalsIgnoreCase("Lyon"))
		{		
			try {
				// Spaces become commas in mDepartHiddenValue itself: "Part Dieu" is sent and kept
				// as "Part,Dieu".
				mDepartHiddenValue=mDepartHiddenValue.toString().replace(" ", ",") ;
				adresse= "http://www.tcl.fr/index.php/navitia/ajax_autocomplete?term=";
				adresse+= mDepartHiddenValue.toString() ;
				// The whole lookup address is URL-encoded, so it can travel as the single tab
				// parameter of the address built next.
				adresse=URLEncoder.encode(adresse, "ISO-8859-1");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			adresse= "http://proxy.example/NeTr/ptt_curl.php?tab="+adresse;
			}
		//TODO : add cities
		else
			Log.e("NextTransport","Ville inconnue");

		// Download and callback depending on the city website
		try {
			if(mVille.equalsIgnoreCase("Mulhouse")||mVille.equalsIgnoreCase("Strasbourg")||mVille.equalsIgnoreCase("Vialsace"))
			{
				page=UrlHelper.downloadString(adresse);

				// A page containing "oupsEncodingError" is fetched again with the ISO charset
				// variant of the download.
				if(page.contains("oupsEncodingError"))
				{
					page=UrlHelper.downloadStringEncodageISO(adresse); 
					Log.v("NextTransport","Encoding error: switch to ISO charset");
				}
			}
			else
			{
				page=UrlHelper.downloadString(adresse); 
			}
			// An empty download counts as a failure before any parser runs, so no array is
			// touched.
			if(page.length()==0)
			{
				return -1;
			}
			if(mVille.equalsIgnoreCase("Mulhouse"))
			{
				page=ParseChoixMulhouse(page,CONST_DEPART);

			}
			else if(mVille.equalsIgnoreCase("Strasbourg"))
			{
				page=ParseChoixStrasbourg(page,CONST_DEPART);
			}
			else if(mVille.equalsIgnoreCase("Vialsace"))
			{
				page=ParseChoixStrasbourg(page,CONST_DEPART);
			}
			else if(mVille.equalsIgnoreCase("Lyon"))
			{
				page=ParseChoixLyon(page,CONST_DEPART);				
			}
			//TODO : add cities
			
			else
				Log.e("NextTransport","Ville inconnue");
			// Parsers return "" on failure. ParseChoixLyon returns "non trouvé" when nothing
			// matches, which passes this test with mDepart_array null, so setDepart sends the user
			// back to the text field instead of the retry dialog.
			if(page.length()==0)
				return -1;
			return 0;
		}
		catch (Exception e) {
			e.printStackTrace();
			return -1;
		}

	}
	/**
	 * @brief Split stop arrival from query string
	 * @return error code
	 */
	protected int getArriveeChoix() {
		// Mirror of getDepartChoix with the fixed "gare" as the start. A city matched by no branch
		// returns -1 before any download. Lyon answers are fetched with downloadStringEncodage
		// here.
		String adresse=" ";
		String page;
		try {
			String tempStrDepart;

			if(mVille.equalsIgnoreCase("Mulhouse"))
			{
				tempStrDepart="gare";
				adresse="http://www.solea.info/arret.html?itineraire=1&geo_itineraire_action=etape1&start=";
				adresse+=tempStrDepart.toString();
				adresse+="&start_type=Li&end=";
				adresse+=mArriveeHiddenValue.toString() + "&end_type=";
				adresse+=mArriveeTypeStr.toString();

				adresse+="&choix=D&datedebut=";
				adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear)+"&heure=";
				adresse+=Integer.toString(mHour)+"&min=";
				adresse+=mMinute;
			}
			else if(mVille.equalsIgnoreCase("Strasbourg"))
			{
				tempStrDepart="gare";
				adresse="http://www.vialsace.eu/ri/index.asp?rub_code=4&itimode=1&keywordsDep=";
				adresse+=tempStrDepart.toString();
				adresse+="&comDep=0&comDep2=&pointDep=";
				adresse+="&keywordsArr=";
				adresse+=mArriveeHiddenValue.toString();
				adresse+="&comArr=0&comArr2=&pointArr=";
				adresse+="&laDate=";
				adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear);
				adresse+="&typeDate=68";
				adresse+="&lHeure=";
				adresse+=Integer.toString(mHour);
				adresse+="&laMinute=";
				adresse+=mMinute;
				adresse+="&submit=Rechercher+mon+trajet&critereRI=1&modeBus=1&modeCar=0&modeTrain=0&modeTram=1&modeTAD=0&depMode=4&arrMode=4&keywordsVia=&comVia=0&comVia2=&pointVia=&dayVia=0&hourVia=0&minuteVia=30";
			}
			else if(mVille.equalsIgnoreCase("Vialsace"))
			{
				tempStrDepart="gare";
				adresse="http://www.vialsace.eu/ri/index.asp?rub_code=4&itimode=1&keywordsDep=";
				adresse+=tempStrDepart.toString();
				adresse+="&comDep=0&comDep2=&pointDep=";
				adresse+="&keywordsArr=";
				adresse+=mArriveeHiddenValue.toString();
				adresse+="&comArr=0&comArr2=&pointArr=";
				adresse+="&laDate=";
				adresse+=Integer.toString(mDay)+"/"+mMonth+"/"+Integer.toString(mYear);
				adresse+="&typeDate=68";
				adresse+="&lHeure=";
				adresse+=Integer.toString(mHour);
				adresse+="&laMinute=";
				adresse+=mMinute;
				adresse+="&submit=Rechercher+mon+trajet&critereRI=1&modeBus=1&modeCar=1&modeTrain=1&modeTram=1&modeTAD=0&depMode=4&arrMode=4&keywordsVia=&comVia=0&comVia2=&pointVia=&dayVia=0&hourVia=0&minuteVia=30";
			}
			else if(mVille.equalsIgnoreCase("Lyon"))
			{		

				// As for the departure, spaces become commas in the stored hidden value before it
				// is sent.
				mArriveeHiddenValue=mArriveeHiddenValue.toString().replace(" ", ",") ;
				adresse= "http://www.tcl.fr/index.php/navitia/ajax_autocomplete?term=";
				adresse+= mArriveeHiddenValue.toString();
				adresse = URLEncoder.encode(adresse, "ISO-8859-1");
				adresse= "http://www.proxy.example/NeTr/ptt_curl.php?tab="+adresse;
			}

			//TODO :Add cities
			else
			{
				Log.e("NextTransport","Ville inconnue");
				return -1;
			}

			if(mVille.equalsIgnoreCase("Mulhouse")||mVille.equalsIgnoreCase("Strasbourg")||mVille.equalsIgnoreCase("Vialsace"))
			{
				page=UrlHelper.downloadString(adresse); 
				if(page.contains("oupsEncodingError"))
				{
					page=UrlHelper.downloadStringEncodageISO(adresse); 
					Log.v("NextTransport","Encoding error: switch to ISO charset");
				}
			}
			else
			{
				page=UrlHelper.downloadStringEncodage(adresse); 
			}

			if(page.length()==0)
			{
				// TODO : Handle download error failure
				return -1;
			}

			if(mVille.equalsIgnoreCase("Mulhouse"))
			{
				page=ParseChoixMulhouse(page,CONST_ARRIVEE);
			}
			else if(mVille.equalsIgnoreCase("Strasbourg"))
			{
				page=ParseChoixStrasbourg(page,CONST_ARRIVEE);

			}
			else if(mVille.equalsIgnoreCase("Vialsace"))
			{
				page=ParseChoixStrasbourg(page,CONST_ARRIVEE);
			}
			else if(mVille.equalsIgnoreCase("Lyon"))
			{
				page=ParseChoixLyon(page,CONST_ARRIVEE);

			}
			// TODO :add cities
			else
			{
				Log.e("NextTransport","Ville inconnue");
			}
			if(page.length()==0)
			{
				return -1;
			}
			else
				return 0;
		}		
		catch (Exception e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Parse the Lyon autocomplete answer into the departure (type 1) or arrival (type 2) stop array
	 * @param in downloaded page
	 * @param type 1 for departure, 2 for arrival
	 * @return status text, empty on error
	 */
	protected String ParseChoixLyon(String in, int type) {
		// Tries the first field order over the whole answer; only when it finds nothing, it tries
		// the reversed order. One match yields a one-row array. Several fill a 100-row table, so
		// more than 100 matches overflow, land in the catch and give a null array with "". Values
		// go through UrlHelper.decodeUnicode.
		Pattern pattern;
		boolean found;
		Matcher matcher;
		String out = "";
		String[][] mType_array=null;

		//Pattern pour capturer : hiddenValue, hiddenValueFavoris et value
		pattern = Pattern.compile("\"hiddenValue\":\"([^\"]*)\"[^\\}]*\"hiddenValueFavoris\":\"([^\"]*)\"[^\\}]*\"value\":\"([^\"]*)\"[^\\}]*\\}");
		matcher = pattern.matcher(in);
		// Group numbers of the first pattern: hiddenValue is group 1 and value group 3. Group 2 is
		// matched but never read.
		int hiddenValue=1;
		int value=3;
		try {
			found=matcher.find();
			if(!found)
			{
				//Autre ordre : value, hiddenValue, hiddenValueFavoris
				pattern = Pattern.compile(".*\"value\":\"([^\"]*)\"[^}]*\"hiddenValue\":\"([^\"]*)\"[^}]*\"hiddenValueFavoris\":\"([^\"]*)\"[^}]*.*");
				matcher = pattern.matcher(in);
				// In the second order the value comes first, so the group indices are swapped.
				value=1;
				hiddenValue=2;
				found=matcher.find();
			}
			// The toast is posted to the UI thread, since this parser runs on the lookup worker
			// thread.
			if(!found)
			{
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getBaseContext(),getString(R.string.mes_noStopFound), Toast.LENGTH_LONG).show();
					}
				});
				out="non trouvé";
				mType_array=null;
			}
			else
			{
				String[][] firstResult = new String[1][2];// hidden value / value
				firstResult[0][0]=UrlHelper.decodeUnicode(matcher.group(hiddenValue));
				firstResult[0][1]=UrlHelper.decodeUnicode(matcher.group(value));
				// number is the index of the last filled row. Rows after it stay null, and
				// majDepartSpinner and majDestinationSpinner skip them.
				int number=1;
				if(!matcher.find())
				{
					mType_array=firstResult;
					out=Integer.toString(type)+" trouvé";
				}
				else
				{
					String[][] tabParsed = new String[100][2];// hidden value / value
					out=Integer.toString(type)+" à choisir";
					tabParsed[0][0]=firstResult[0][0];
					tabParsed[0][1]=firstResult[0][1];
					tabParsed[number][1]=UrlHelper.decodeUnicode(matcher.group(value));
					tabParsed[number][0]=UrlHelper.decodeUnicode(matcher.group(hiddenValue));
					while(matcher.find())
					{
						number++;
						tabParsed[number][1]=UrlHelper.decodeUnicode(matcher.group(value));
						tabParsed[number][0]=UrlHelper.decodeUnicode(matcher.group(hiddenValue));

					}
					mType_array=tabParsed;

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			mType_array=null;
			out="";
		}
		// The result, or null on failure, replaces the chosen end's array, whatever was there
		// before.
		switch (type) {
		case CONST_DEPART:
			mDepart_array=mType_array;
			break;
		case CONST_ARRIVEE:
			mDestination_array=mType_array;
			break;

		default:
			break;
		}
		return out;
	}



	/**
	 * Test if a stop string comes from Compagnie des Transports Strasbourgeois (CTS)
	 * @param departStr
	 * @return
	 */
	protected boolean isStopPointFromCTS(String departStr) {
		// True when the lowercased name contains one of the communes listed, in parentheses.
		// "Homme de Fer (Strasbourg)" gives true and "Gare (Colmar)" false. The Wantzenau test
		// requires a space after "(wantzenau". The spinner builders keep only names that pass, and
		// only when the city is Strasbourg.
		boolean out;
		if (departStr.toLowerCase(Locale.FRANCE).contains("(bischheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(eckbolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(eckwersheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(entzheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(holtzheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(illkirch-graffenstaden)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(eschau)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(fegersheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(geispolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(hoenheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(lampertheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(lingolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(lipsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(mittelhausbergen)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(niederhausbergen)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(mundolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(oberhausbergen)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(oberschaeffolsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(ostwald)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(plobsheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(reichstett)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(schiltigheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(souffelweyersheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(vendenheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(wolfisheim)"))
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(wantzenau ")) // prefix match only
		{
			out = true;
		}
		else if (departStr.toLowerCase(Locale.FRENCH).contains("(strasbourg)"))
		{
			out = true;
		}
		else 
		{
			out = false;
		}
		return out;
	}
	
	
	
	/**
	 * Parse the Strasbourg / Vialsace page into the departure (type 1) or arrival (type 2) stop array
	 * @param in downloaded page
	 * @param type 1 for departure, 2 for arrival
	 * @return "ok", or empty on error
	 */
	protected String ParseChoixStrasbourg(String in, int type) {

		// Cuts the page down to the fieldset of the chosen end. When it holds no "goatSelection"
		// div, the options of its select become up to 99 rows; otherwise the page carries one
		// chosen point in hidden inputs. Each hidden value ends with "<sepcomStop>" and a commune
		// part, which validateAll splits again. A missing fieldset throws, and getDepartChoix or
		// getArriveeChoix turns that into -1.
		String sep,sep1,sep2;

		String inputPointName;
		String inputComName;
		String fieldSetName="";
		switch(type)
		{
		case CONST_DEPART:
			inputPointName ="pointDep";
			inputComName ="comDep";
			fieldSetName ="depart";
			break;
		case CONST_ARRIVEE:
			inputPointName ="pointArr";
			inputComName ="comArr";
			fieldSetName ="arrivee";
			break;

		default:
			return "";
		}

		sep= "<fieldset class=\"" + fieldSetName + "\">";
		sep2= "</fieldset>";

		String inFocalise=in.split(sep,2)[1];
		String inFocalise2=inFocalise.split(sep2,2)[0];
		String[][] tabParsed;
sep= "<div class=\"goatSelection\">";
		if(!inFocalise2.contains(sep))
		{

			tabParsed = new String[100][2];

			// Everything up to the end of the list's first option, whose text ends with this
			// fragment, is dropped. No such option means no list: the array is cleared and ""
			// returned.
			sep1="ectionner dans la liste</option>";
			String[] tabCurString=inFocalise2.split(sep1,3);
			if(tabCurString.length<=1)
			{
				if(type==CONST_DEPART)
					mDepart_array=null;
				else
					mDestination_array=null;
				return "";
			}
			//<optgroup label="Groupe 1">
			//<option value="NOM+ARRET$12345$6804001$12345"	class="nodot">Nom arret</option>

			tabCurString[1]=tabCurString[1].split("</select>")[0];
			sep1="<option value=";
			// The split limit of 100 gives at most 99 option pieces after the leading text, so
			// indexes k - 1 up to 98 stay inside the 100-row table.
			String[] tabCurStringDepart=tabCurString[1].split(sep1,100);
			String tempStr;
			for(int k=1;k<tabCurStringDepart.length;k++)
			{
				try {
					// The value is the text between the first two quotes after "<option value=",
					// decoded with decodeStras. The name is the text between the first '>' and the
					// next '<', decoded with decode.
					tabParsed[k-1][0]=tabCurStringDepart[k].split("\"",3)[1];
					tempStr=UrlHelper.decodeStras(tabParsed[k-1][0]);
					tabParsed[k-1][0]=tempStr;
					tabParsed[k-1][1]=tabCurStringDepart[k].split(">",3)[1].split("<",3)[0];
					tabParsed[k-1][1]=UrlHelper.decode(tabParsed[k-1][1]);
					sep1="\\$";
					tempStr="67000";
					tabCurString=tabParsed[k-1][0].split(sep1);
					// Look for a postal code (67xxx or 68xxx) in the value
					for(int kk=0;kk<tabCurString.length;kk++)
					{
						// The first $-separated field of five characters starting with 67 or 68
						// becomes the commune part. For "NOM$12345$68200", "12345" starts with 12
						// and is skipped, so "<sepcomStop>68200" is appended. Without such a
						// field, the default 67000 is used.
						if((tabCurString[kk].length()==5)&&((tabCurString[kk].substring(0,2).contains("68"))||(tabCurString[kk].substring(0,2).contains("67"))))
						{
							tempStr=tabCurString[kk];
							break;
						}
					}
					tabParsed[k-1][0]=tabParsed[k-1][0].concat("<sepcomStop>"+tempStr);
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("NextTransport","prs: k="+String.valueOf(k));
					// A malformed option ends the loop. Earlier rows are kept and the unfilled
					// rows stay null.
					break;
				}
			}
		}
		else
		{
			String DPointValue;
			tabParsed = new String[1][2];
			sep ="<input type=\"hidden\" name=\"";
			// Index 2 is the text after the second hidden input, so it is that input's name that
			// must be pointDep or pointArr. Any other name returns "" and leaves the arrays
			// untouched.
			inFocalise =inFocalise2.split(sep)[2].split("\"")[0];

			if(!inFocalise.equalsIgnoreCase(inputPointName))
			{
				return "";
			}
			else
			{
				sep= "<input type=\"hidden\" name=\"" + inputPointName + "\" value=\"";
				DPointValue=UrlHelper.decodeStras(inFocalise2.split(sep)[1].split("\"")[0]);
				tabParsed[0][0]=DPointValue;
				sep= "<input type=\"hidden\" name=\"" + inputComName + "\" value=\"";
				// The commune value is used as found in the page, without the decodeStras pass
				// applied to the point value.
				DPointValue=inFocalise2.split(sep)[1].split("\"")[0];
				tabParsed[0][0]=tabParsed[0][0].concat("<sepcomStop>"+DPointValue);				
			}

			if(tabParsed[0][0].length()<=0)
			{
				return "";
			}
			else
			{
				sep= "goatSelection";
				// The display name is the text of the first span after goatSelection. Spaces and
				// line feeds are then cut from both ends, one character per step.
				DPointValue=inFocalise2.split(sep)[1].split("</span>")[0];
				DPointValue=DPointValue.split("<span>")[1];
				boolean GoOnDel=false;
				int cmpt=0;
				// Trim leading spaces and line feeds
				String tmp1 = DPointValue.substring(0,1);
				if(tmp1.contentEquals(" ")||tmp1.contentEquals("\n"))
				{
					GoOnDel=true;
				}
				while((GoOnDel==true)&&(cmpt<1000))
				{
					cmpt++;
					DPointValue = DPointValue.substring(1,DPointValue.length());
					tmp1=DPointValue.substring(0,1);
					if(tmp1.contentEquals(" ")||tmp1.contentEquals("\n"))
					{
						GoOnDel=true;
					}	
					else
						GoOnDel=false;
				}
				// Trim trailing spaces and line feeds
				tmp1 = DPointValue.substring(DPointValue.length()-1,DPointValue.length());
				if(tmp1.contentEquals(" ")||tmp1.contentEquals("\n"))
				{
					GoOnDel=true;
				}
				while((GoOnDel==true)&&(cmpt<1000))
				{
					cmpt++;
					DPointValue = DPointValue.substring(0,DPointValue.length()-1);
					tmp1 = DPointValue.substring(DPointValue.length()-1,DPointValue.length());
					if(tmp1.contentEquals(" ")||tmp1.contentEquals("\n"))
					{
						GoOnDel=true;
					}	
					else
						GoOnDel=false;
				}
				tabParsed[0][1]=DPointValue;
			}
		}

		switch(type)
		{
		case CONST_DEPART:
			mDepart_array=tabParsed;
			break;
		case CONST_ARRIVEE:
			mDestination_array=tabParsed;
			break;

		default:
			return"";
		}
		return "ok";

	}




	/**
	 * Type 1 (départ) reads the "start" choices, type 2 (arrivée) the "end" choices; any other
	 * type returns "" before anything is read. The page must contain both the départ and the
	 * arrivée labels, or the split at index 1 throws.
	 */
	protected String ParseChoixMulhouse(String in, int type) { // extrait les choix de depart ou d'arrivee de la page html
		// Only the departure array is cleared before parsing. A failed arrival parse leaves
		// mDestination_array with its previous rows.
		String sep, sep1, sep2, selectName, inFocalise;
		String[] tabCurString;
		String[][] tabParsed;
		if (type != CONST_DEPART && type != CONST_ARRIVEE)
			return "";
		sep = "<label>&nbsp;&nbsp;D&Eacute;PART :</label>";
		sep2 = "<label>&nbsp;ARRIV&Eacute;E :</label>";
		selectName = (type == CONST_DEPART) ? "start" : "end";
		if (type == CONST_DEPART)
			mDepart_array = null;
		// The départ fields lie between the départ label and the arrivée label, the arrivée fields
		// after the arrivée label, so the other end's fields cannot be picked up here.
		inFocalise = in.split(sep, 2)[1].split(sep2, 2)[type - 1];
		sep = "<select name=\"" + selectName + "\">";
		// A select named after the end means a list of choices. Without one, the page carries a
		// single choice in a hidden input.
		if (inFocalise.contains(sep)) { // liste de choix multiples
			tabParsed = new String[100][2];
			sep1 = "<select name=\"" + selectName + "\">";
			tabCurString = inFocalise.split(sep1, 3);
			if (tabCurString.length <= 1) {
				mDepart_array = null;
				return "";
			}
			sep1 = "<option value=";
			// Options stop at "</select>", and the split limit of 100 keeps at most 99 option
			// pieces, which fit the 100-row table.
			tabCurString = tabCurString[1].split("</select>")[0].split(sep1, 100);
			int k = 1;
			while (k < tabCurString.length) {
				try {
					// The hidden value is the text between the first two quotes of the option, and
					// the name is the text between its first '>' and the next '<', decoded.
					tabParsed[k-1][0] = tabCurString[k].split("\"", 3)[1];
					tabParsed[k-1][1] = tabCurString[k].split(">", 3)[1].split("<", 3)[0];
					tabParsed[k-1][1] = UrlHelper.decode(tabParsed[k-1][1]);
					k++;
				} catch (Exception e) {
					e.printStackTrace();
					Log.e("NextTransport", "prs: k="+String.valueOf(k));
					break;
				}
			}
		} else { // choix unique dans un champ cache
			tabParsed = new String[1][2];
			sep = "<input type=\"";
			// The first input in this part of the page must be of type hidden; anything else
			// returns "", which getDepartChoix or getArriveeChoix reports as -1.
			if (!inFocalise.split(sep)[1].split("\"")[0].equalsIgnoreCase("hidden"))
				return "";
			sep = "id=\"" + selectName + "\" value=\"";
			tabParsed[0][0] = inFocalise.split(sep)[1].split("\"")[0];
			if (tabParsed[0][0].length() <= 0)
				return "";
			sep = "<input type=\"";
			// The name is the text before the first input tag, trimmed of spaces and line feeds:
			// "\n  Gare Centrale \n<input ..." gives "Gare Centrale". Both loops share the
			// 1000-step cmpt limit.
			String tempStr = inFocalise.split(sep)[0];
			int cmpt = 0;
			// supprime les espaces et retours a la ligne en debut de chaine
			String tmp1 = tempStr.substring(0, 1);
			boolean GoOnDel = tmp1.contentEquals(" ") || tmp1.contentEquals("\n");
			for (; GoOnDel && cmpt < 1000; cmpt++) {
				tempStr = tempStr.substring(1, tempStr.length());
				tmp1 = tempStr.substring(0, 1);
				GoOnDel = tmp1.contentEquals(" ") || tmp1.contentEquals("\n");
			}
			// puis en fin de chaine
			tmp1 = tempStr.substring(tempStr.length() - 1, tempStr.length());
			GoOnDel = tmp1.contentEquals(" ") || tmp1.contentEquals("\n");
			for (; GoOnDel && cmpt < 1000; cmpt++) {
				tempStr = tempStr.substring(0, tempStr.length() - 1);
				tmp1 = tempStr.substring(tempStr.length() - 1, tempStr.length());
				GoOnDel = tmp1.contentEquals(" ") || tmp1.contentEquals("\n");
			}
			tabParsed[0][1] = tempStr;
		}
		switch (type) {
			case CONST_DEPART:
				mDepart_array = tabParsed;
				break;
			case CONST_ARRIVEE:
				mDestination_array = tabParsed;
				break;
			default:
				return "";
		}
		return "ok";
	}
	
	/**
	 * Position 0 is the placeholder and clears the flag; position p reads row p - 1. A name
	 * containing "Aucun ne convient" also leaves the end unselected. For Mulhouse, a name without
	 * a type suffix is stored with the current type's suffix. A name that already carries one, as
	 * from the stop history, switches the type labels to that type and is stored unchanged.
	 */
	private void selectDepartFromSpinner(int pos) {
		if (pos>0)
		{
			mDepartHiddenValue=mDepart_array[pos-1][0].toString();
        	mDepartName = mDepart_array[pos-1][1].toString();
			if ( mDepartName .contains("Aucun ne convient") )
        		mDepartSelected = false;
        	else {
        		mDepartSelected = true;
				if (isExternalStorageWritable()) { // ajout de l'arret dans l'historique
					String mDepartStrHist = mDepartName ;
					if (!mVille.equalsIgnoreCase("Mulhouse") ) { // si ville autre que Mulhouse
						// rien à faire
					} else // si Mulhouse
						if( ( !mDepartName .contains(" - (Arrêt)")) &&
							( !mDepartName .contains(" - (Adresse)")) &&
							( !mDepartName .contains(" - (Lieu public)")) ) { // si le nom ne contient aucune mention ...
							if ( mDepartTypeStr.equals("Ar"))
								mDepartStrHist = mDepartName.concat(" - (Arrêt)");
							else if ( mDepartTypeStr.equals("Ad"))
								mDepartStrHist = mDepartName.concat(" - (Adresse)");
							else if ( mDepartTypeStr.equals("Li"))
								mDepartStrHist = mDepartName.concat(" - (Lieu public)");
						}
						else 
							if( mDepartName.contains(" - (Arrêt)")) // selon la mention de l'arret selectionne
								selectDepartType("Ar");
							else if( mDepartName.contains(" - (Adresse)"))
								 selectDepartType("Ad");
							else if( mDepartName.contains(" - (Lieu public)"))
								 selectDepartType("Li");
					addHistoriqueStopEntry(mDepartHiddenValue,mDepartStrHist);
				}
        	}
		}
		else
			mDepartSelected = false;
	}
	/**
	 * The adapter starts with the placeholder and one empty row until majDepartSpinner rebuilds
	 * it. The listener sends every selection, including the placeholder, to
	 * selectDepartFromSpinner.
	 */
	private void createDepartSpinner(){
        mAdapter_depart = new ArrayAdapter<String >(this, R.layout.sherlock_spinner_item);
        mAdapter_depart.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDepartSpinner.setAdapter(mAdapter_depart);

        final String[] array_depart = new String[] {
        		""
        };
        mAdapter_depart.clear();
		mAdapter_depart.add(getString(R.string.spinner_default));
        for(int k=0;k< array_depart.length;k++)
        		mAdapter_depart.add(array_depart[k].toString());
        
        mDepartSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				selectDepartFromSpinner(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			} });
	}

	
	
	/**
	 * Mirror of selectDepartFromSpinner: row p - 1 is chosen, "Aucun ne convient" leaves the end
	 * unselected, and Mulhouse names are suffixed or restore the arrival type before going to the
	 * stop history.
	 */
	private void selectArriveeFromSpinner(int pos) {
		if (pos>0)
		{
			mArriveeHiddenValue=mDestination_array[pos-1][0].toString();
			mArriveeName = mDestination_array[pos-1][1].toString();
			if ( mArriveeName .contains("Aucun ne convient") )
        		mArriveeSelected = false;
        	else
        	{
        		mArriveeSelected = true;
				if (isExternalStorageWritable()) { // ajout de l'arret dans l'historique
					String mArriveeStrHist = mArriveeName ;
					if (!mVille.equalsIgnoreCase("Mulhouse") ) { // si ville autre que Mulhouse
						// rien à faire
					} else // si Mulhouse
						if( ( !mArriveeName .contains(" - (Arrêt)")) &&
							( !mArriveeName .contains(" - (Adresse)")) &&
							( !mArriveeName .contains(" - (Lieu public)")) ) { // si le nom ne contient aucune mention ...
							if ( mArriveeTypeStr.equals("Ar"))
								mArriveeStrHist = mArriveeName.concat(" - (Arrêt)");
							else if ( mArriveeTypeStr.equals("Ad"))
								mArriveeStrHist = mArriveeName.concat(" - (Adresse)");
							else if ( mArriveeTypeStr.equals("Li"))
								mArriveeStrHist = mArriveeName.concat(" - (Lieu public)");
						}
					else // selon la mention de l'arret selectionne
						if( mArriveeName.contains(" - (Arrêt)"))
							selectArriveeType("Ar");
						else if( mArriveeName.contains(" - (Adresse)"))
							selectArriveeType("Ad");
						else if( mArriveeName.contains(" - (Lieu public)"))
							selectArriveeType("Li");
					addHistoriqueStopEntry(mArriveeHiddenValue,mArriveeStrHist);
				}
        	}
		}
		else
			mArriveeSelected = false;
	}
	/**
	 * Mirror of createDepartSpinner for the arrival end, with the placeholder at position 0 and
	 * selections sent to selectArriveeFromSpinner.
	 */
	private void createDestinationSpinner(){
        mAdapter_destination = new ArrayAdapter<String>(this, R.layout.sherlock_spinner_item);
        mAdapter_destination.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mDestinationSpinner.setAdapter(mAdapter_destination);

        final String[] array_destination = new String[] {
        		""
        };
        mAdapter_destination.clear();
		mAdapter_destination.add(getString(R.string.spinner_default));
        for(int k=0;k< array_destination.length;k++)
        		mAdapter_destination.add(array_destination[k].toString());
        
        mDestinationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				selectArriveeFromSpinner(position);
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			} });
	}
	/**
	 * Rebuilds the list: placeholder first, then each row with a non-empty name, keeping only
	 * isStopPointFromCTS names for Strasbourg. For Strasbourg a null name throws in toString
	 * before the null test, and the catch ends the loop. In a 100-row table nulls only follow the
	 * last filled row, so the rows shown are the same. setSelection(0) fires the listener with
	 * position 0, which clears mDepartSelected.
	 */
	private void majDepartSpinner()
	{
		mAdapter_depart .clear();
		mAdapter_depart.add(getString(R.string.spinner_default));
		int k;
		ArrayList<String[]> shownRows = new ArrayList<String[]>();
		for(k=0;k< mDepart_array.length;k++)
        {
			try {
				if ( ( mVille.equalsIgnoreCase("Strasbourg") && !isStopPointFromCTS(mDepart_array[k][1].toString()) )
						|| ( 	mDepart_array[k][1] == null ||
								mDepart_array[k][1].length()==0
						   ) )
					continue;
				mAdapter_depart.add(mDepart_array[k][1]);
				shownRows.add(mDepart_array[k]);
			} catch (Exception e) {
				e.printStackTrace();
				Log.v("NextTransport", "excp majSpinner: k="+String.valueOf (k));
				break;
			}
        }
		// Only the rows shown are kept, so spinner position p reads row p-1.
		mDepart_array = shownRows.toArray(new String[0][]);
        if ( k > 0 ) {
     	    mDepartHiddenValue=mAdapter_depart.getItem(0); // insere la 1ere entree dans la variable temp.
     	    mDepartSpinner.setSelection(0); // positionne le 1er element de la liste deroulante sur cette derniere
     	    mDepartSpinner. requestFocus();
        }
    }
	
	/**
	 * Selects the entry sharing the most words with mMapAddress, which must be set before the
	 * call. Ties keep the earlier position. If no entry past the placeholder scores above zero,
	 * the selection is left unchanged.
	 */
	private void AutoSelectDepartSpinnerItem()
	{
		int k,kMax=0;
		int rateMax=0,currentRate=0;
		for (k=0;k<mDepartSpinner.getCount();k++)
		{
			currentRate=rateStringConcordance(mMapAddress.toString(), mDepartSpinner.getItemAtPosition(k).toString());
			if ( rateMax < currentRate ) {
				rateMax=currentRate;
				kMax=k;
			}
		}
		if ( kMax > 0 ) {
			mDepartSpinner.setSelection(kMax);
		}
			
	}
	/**
	 * Mirror of AutoSelectDepartSpinnerItem on the destination spinner.
	 */
	private void AutoSelectArriveeSpinnerItem()
	{
		int k,kMax=0;
		int rateMax=0,currentRate=0;
		for (k=0;k<mDestinationSpinner.getCount();k++)
		{
			currentRate=rateStringConcordance(mMapAddress.toString(), mDestinationSpinner.getItemAtPosition(k).toString());
			if ( rateMax < currentRate ) {
				rateMax=currentRate;
				kMax=k;
			}
		}
		if ( kMax > 0 ) {
			mDestinationSpinner.setSelection(kMax);
		}
			
	}
	/**
	 * Counts the pairs of equal words, ignoring case, where the word is longer than three letters.
	 * For "12 rue de l'Eglise" and "Eglise (Mulhouse)", the words are [12, rue, de, l, Eglise] and
	 * [Eglise, Mulhouse]; only "Eglise" matches, so the rate is 1. A repeated word counts once for
	 * each equal word on the other side.
	 */
	public int rateStringConcordance(String in1,String in2) { // compare les chaines et renvoie un taux de concordance (mot a mot)
		String[] tabCurString1,tabCurString2,tabCurString2Temp,tabCurString2Final;
		char chrSpecial;
		String s1,s2,sep;
		int finalStringSize;
		int k;
		s1=in1.replace("(", ""); // supprime '(' ')' et "'"
		s1=s1.replace(")", "");
		s2=in2.replace("(", "");
		s2=s2.replace(")", "");
		s1=s1.replace("'", " ");
		s2=s2.replace("'", " ");
		int rate=0;
		// traite in1
		sep=" ";
		tabCurString1= s1.split(sep,100);
		// traite in2
		tabCurString2= s2.split(sep,100);
		finalStringSize=0;
		tabCurString2Final= new String[100];
	    chrSpecial = 160;
	    sep = String.valueOf(chrSpecial);
	    for (k= 0; k < tabCurString2.length;k++) {
	    	tabCurString2Temp=tabCurString2[k].toString().split(sep,100); // split sur l'espace insecable
	    	for (int l= 0; l < tabCurString2Temp.length;l++) {
	    		// At most 99 words of the second string are kept; later words do not count.
	    		if (finalStringSize < 99) {
	    			tabCurString2Final[finalStringSize]=tabCurString2Temp[l].trim();
	    			finalStringSize++;
	    		}
	    	}
	    }
		int l;
	    for (k= 0; k < tabCurString1.length;k++) {
	    	for (l= 0; l < finalStringSize;l++) {
	    		if ( tabCurString1[k].equalsIgnoreCase(tabCurString2Final[l]) && tabCurString1[k].length() > 3 ) // ignore les mots < 4 lettres
	    			rate++;
	    	}
	    }
		return rate;
	}
	/**
	 * Mirror of majDepartSpinner: placeholder first, rows with empty names or non-CTS Strasbourg
	 * names skipped, and the array compacted to the rows shown.
	 */
	private void majDestinationSpinner()
	{
		mAdapter_destination .clear();
		mAdapter_destination.add(getString(R.string.spinner_default));
		int k;
		ArrayList<String[]> shownRows = new ArrayList<String[]>();
		
		for(k=0;k< mDestination_array.length;k++)
        {
			try {
				if ( ( mVille.equalsIgnoreCase("Strasbourg") && !isStopPointFromCTS(mDestination_array[k][1].toString()) )
						|| 	mDestination_array[k][1] == null ||
						  	mDestination_array[k][1].length() == 0 )
					continue;
				mAdapter_destination.add(mDestination_array[k][1].toString());
				shownRows.add(mDestination_array[k]);
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
        }
		// Only the rows shown are kept, so spinner position p reads row p-1.
		mDestination_array = shownRows.toArray(new String[0][]);
		if ( k > 0 ) {
     	    mArriveeHiddenValue=mAdapter_destination.getItem(0); // insere la 1ere entree dans la variable temp.
     	    mDestinationSpinner.setSelection(0); // positionne le 1er element de la liste deroulante sur cette derniere
     	    mDestinationSpinner. requestFocus();
		}
    }
	/**
	 * Entries read "departure <itidetailsStrVers> arrival". Choosing position p > 0 replays
	 * history row p - 1 at once through validateFromHistorique. setAdapter leaves position 0
	 * selected, and the listener ignores that position.
	 */
	private void createHistoriqueSpinner(){
        mAdapter_historique = new ArrayAdapter<String>(this, R.layout.sherlock_spinner_item);
        mAdapter_historique.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mHistoriqueSpinner.setAdapter(mAdapter_historique);

        mAdapter_historique.clear();
		mAdapter_historique.add(getString(R.string.spinner_default));
		mHistPos=0;
		for(int k=0;k< mHistorique_array.length;k++) {
        		mAdapter_historique.add(mHistorique_array[k][1].toString()+" "+getString(R.string.itidetailsStrVers)+" "+mHistorique_array[k][2]);
		}
        
        mHistoriqueSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){

			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				if (position>0) {
					validateFromHistorique(position-1); // insertion auto dans les spinners
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			} });
	}


	/**
	 * Deletes a directory's contents recursively before the directory itself. Returns the result
	 * of deleting p alone, which is false when p does not exist.
	 */
	public static boolean deleteFile(File p )
	{
			if (p.exists() && p.isDirectory()) {
				for (File f : p.listFiles()) {
					if (f.isDirectory())
						deleteFile(f);
					else
						f.delete();
				}
			}
			return p.delete();
	}
	
	/**
	 * Without history rows, the adapter is left empty, even without the placeholder, and no
	 * selection is made.
	 */
	private void majHistoriqueSpinner()
	{
		int k=0;
		mAdapter_historique.clear();
		if (mHistorique_array!= null) { // evite le beug si l'historique est vide
			mAdapter_historique.add(getString(R.string.spinner_default));
		
			for(k=0;k< mHistorique_array.length;k++) {
				try {
					mAdapter_historique.add(mHistorique_array[k][1].toString()+" "+getString(R.string.itidetailsStrVers)+" "+mHistorique_array[k][2]);
				} catch (Exception e) {
					e.printStackTrace();
					break;
				}
			}
		}
		if ( k > 0 ) {
     	    mHistoriqueSpinner.setSelection(0); // positionne le 1er element de la liste deroulante sur cette derniere
     	    mHistPos=0;
		}
	}
		
	/**
	 * Returns true on failure. A file that does not exist makes deleteFile return false, so a
	 * reset with no history file also reports an error.
	 */
	public boolean deleteHistoriqueFile() {
        boolean erreur=true;
    	File p=new File( Environment.getExternalStorageDirectory()+getString(R.string.fn_sdcardFolder)+"/"+mHistoriqueFilename);
		if ( deleteFile(p) )
			erreur=false;
        if ( p.exists() )
        	erreur=true;
        return erreur;
	}
	/**
	 * Same result rule as deleteHistoriqueFile, for the stop history file; a missing file also
	 * counts as a failure.
	 */
	public boolean deleteHistoriqueStopFile() {
        boolean erreur=true;
    	File p=new File( Environment.getExternalStorageDirectory()+getString(R.string.fn_sdcardFolder)+"/"+mHistoriqueStopFilename);
		if ( deleteFile(p) )
			erreur=false;
        if ( p.exists() )
        	erreur=true;
        return erreur;
	}
	
	/**
	 * Pins the screen to the orientation it has now, landscape or portrait.
	 */
	public void screenLock() {
		int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
   }
	/**
	 * Two seconds later, on the timer's own thread, RemindTask gives the orientation back to the
	 * system.
	 */
	public void screenUnlock() {
	    Timer timer; 
		timer = new Timer("refresh");
		timer.schedule(new RemindTask(mIti), 2000);
	 }
	 /**
	  * Runs once on the Timer thread and sets SCREEN_ORIENTATION_UNSPECIFIED on the activity it
	  * was given.
	  */
	 class RemindTask extends TimerTask {
	     Itineraire mIti; 

	     public RemindTask(Itineraire iti) { 
	    	 mIti=iti; 
	     }

	     public void run() {
			      mIti.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	     } 
	 }

	 /* Checks if external storage is available for read and write */
	 public boolean isExternalStorageWritable() {
	     // Only MEDIA_MOUNTED counts; a read-only mount gives false. Every history write in this
	     // class checks this first.
	     String state = Environment.getExternalStorageState();
	     if ( Environment.MEDIA_MOUNTED.equals(state) ) {
	         return true;
	     }
	     return false;
	 }
	

	/**
	 * The platform calls this only for configuration changes the activity declares it handles;
	 * other changes recreate the activity. A short toast is shown before the default handling.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		Context context=getBaseContext();
		int duration=Toast.LENGTH_SHORT;
        String text="... !";
      	Toast toast = Toast.makeText(context, text, duration);
        toast.show();
		super.onConfigurationChanged(newConfig);
	}

	

	/**
	 * Only the framework's view state is saved. Flags, hidden values and parsed arrays are plain
	 * fields, so a recreated activity starts them again from onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// A progress dialog still shown would outlive its window.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * The history is re-read on each return to the screen, so a search just saved before
	 * ItineraireListe appears in the spinner when the user comes back.
	 */
	protected void onResume() {
		super.onResume();
		initHistoriqueButtons();
    }

	/**
	 * requestCode is switched on with no cases, so results from ItineraireListe have no effect.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		}
	}
	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu){
		// The item ids must match the cases in onOptionsItemSelected.
		MenuItem addAction = menu.add(Menu.NONE, ID_ACTION_VALID, 1, R.string.menu_valid);
        addAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        addAction.setIcon(R.drawable.ic_menu_valid);
        MenuItem reinitAction = menu.add(Menu.NONE, ID_ACTION_REINIT_HISTO, 1, R.string.mes_reinitHistory);
        reinitAction.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        reinitAction.setIcon(R.drawable.ic_menu_delete);
        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Valid runs validateInput, the same as Done on the keyboard. Reset deletes both history files
	 * on a worker thread behind a progress dialog, then reloads the history widgets on the UI
	 * thread. Home closes the screen. Other ids go to the base class.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch( item.getItemId() )
		{
			case ID_ACTION_VALID: //  valide
				validateInput();
				break;
			case ID_ACTION_REINIT_HISTO: //  reinit les stops et l'historique
				// This reuses the shared dialog field, so onDestroy can still dismiss it if the
				// screen closes during the deletion.
				mProgressDialog=new ProgressDialog(this);
				mProgressDialog.setTitle(getString(R.string.mes_pleaseWait));
				mProgressDialog.setMessage(getString(R.string.mes_reinitHistoryinfo));
				mProgressDialog.setIcon(R.drawable.logo_36px);
				mProgressDialog.setCancelable(false);
				mProgressDialog.show();
				new Thread() {
					public void run() {
						try{
							// les deux fichiers sont supprimes meme si le premier echoue
							mDeleteHistError = deleteHistoriqueFile() | deleteHistoriqueStopFile();
						} catch (Exception e) { e.printStackTrace();}	
						
						runOnUiThread(new Runnable() { 
							public void run() { 
								mProgressDialog.dismiss();
								Context lecontext=getBaseContext();
								// mDeleteHistError is true when at least one
								// deletion failed, and then the error message is shown. It is
								// reset so that the next run starts from false.
								if ( mDeleteHistError )
									Toast.makeText(lecontext, getString(R.string.mes_reinitHistoryError), Toast.LENGTH_SHORT).show();
								mDeleteHistError = false;
								// With both files gone, the reload finds no rows, hides the
								// history container and hides both stop-history buttons.
								initHistoriqueButtons(); // reinit listes spinner
							}
					   });
					}
				}.start();
				break;
			case android.R.id.home:
				finish();
			    break;
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
