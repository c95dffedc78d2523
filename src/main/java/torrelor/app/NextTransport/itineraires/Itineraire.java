package torrelor.app.NextTransport.itineraires;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Itinerary screen built on the ActionBarSherlock activity base. It holds its tags, request and
 * menu IDs, and two fixed tables of stop names for autocompletion, one for Mulhouse and one for
 * Strasbourg. Neither table is a set: the Mulhouse one repeats names such as "Marie-Louise",
 * "Rose", "Angle" and "Traineau", and the Strasbourg one repeats "Les Halles". Code built on them
 * should not expect each name to appear only once. The Mulhouse table also keeps commas where
 * other lists would use dots, as in "A, Pare", "D,M,C," and "20 janv, ". Those texts are shown to
 * the user exactly as written.
 */
public class Itineraire extends SherlockActivity{

    /**
     * Public so that other classes in the app can log under the same tag. A single tag lets one
     * filter show the whole app's output.
     */
    public static final String LOG_TAG = "NextTransport";
    
    /**
     * The three history suffixes share the " - (" prefix and the closing bracket, and differ only
     * in the word inside the brackets. Keep that shape if one is changed, so they stay a single
     * family of labels. Each also begins with a space, so it can be appended straight after a
     * name.
     */
    private static final String histStopTag_arret = " - (Arrêt)" ;
    private static final String histStopTag_lieu = " - (Lieu public)" ;
    private static final String histStopTag_adresse = " - (Adresse)" ;

    /**
     * Has the same value, 0, as OPERATION_VALIDATEBUTTONDEPART. The two are separate constants, so
     * the equal numbers do not tie them together. Changing one leaves the other as it is.
     */
    private static final int ACTIVITY_ITINERAIRE_LISTE = 0;

	/**
	 * Public, so code outside this class can read it. A change here affects every reader, not only
	 * this screen.
	 */
	public static final int NB_CHOIX_ITI = 100;
	
	// Le numero de l'operation validate bouton depart
	private static final int OPERATION_VALIDATEBUTTONDEPART = 0;	

	// Les constantes pour les destination et depart
	private static final int CONST_DEPART = 1;
	/**
	 * Must differ from CONST_DEPART, because the pair is what tells the departure end from the
	 * arrival end. These values overlap with the menu IDs below, which is harmless only as long as
	 * the two groups are never compared with each other.
	 */
	private static final int CONST_ARRIVEE = 2;
	
	// Menu
	private static final int ID_ACTION_VALID = 1;
	/**
	 * Menu item IDs must be unique within the menu, so VALID and REINIT_HISTO need different
	 * values. Any item added later needs a number not already in use here.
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
     * Every entry ends with " (STRASBOURG)", unlike the Mulhouse list, whose names carry no town
     * suffix. Several entries have two spaces before that suffix, for example "Ancienne Pharmacie
     * (STRASBOURG)". So "Hopital Civil" appears once with the double space and once without, and
     * "Les Halles (STRASBOURG)" appears twice exactly. Any code that compares or trims these
     * strings has to allow for these variants.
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
}
