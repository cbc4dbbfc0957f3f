/*
 * Holds the string table for one language at a time: loadLanguage clears the shared table and
 * fills it from the matching load method, and translate looks keys up in it. Each load method
 * returns the row index of its language in languages, so the caller gets back a position it can
 * use to pick or show the active entry. Keys are English phrases, and any key missing from the
 * loaded table comes back unchanged, so English needs only the longer messages.
 */
package unnamed;

import java.util.Hashtable;

public class Localizer{
	/**
	 * Each row is {display name, language code}, and the row order matches the index each load
	 * method returns: English 0, French 1, Italian 2, German 3, Spanish 4.
	 */
	public final static String[][] languages={
		{"English","en"},
		{"French","fr"},
		{"Italian","it"},
		{"German","de"},
		{"Spanish","es"}		
	};
	/**
	 * Shared by all callers and refilled on every loadLanguage; between the clear and the end of a
	 * load, translate returns the key itself for any entry not yet put.
	 */
	private static Hashtable strings=new Hashtable();
	
	public static String translate(String key){
		// A missing key, or a null key, returns the key unchanged, so untranslated keys show
		// the English text.
		String text= key!=null?(String)strings.get(key):key;
		return text!=null?text:key;
	}
	/**
	 * Returns the languages row of the table actually loaded, so an unknown code such as "pt"
	 * loads English and returns 0 rather than failing.
	 */
	public static int loadLanguage(String language){
		int index=0;
		// Needed because the load methods only put and never remove: switching from French to
		// Italian without it would leave "Home" as "Accueil", since the Italian table has no
		// "Home" entry.
		strings.clear();
		// Comparing from the literal side means a null language fails every test and falls through
		// to English instead of throwing.
		if("en".equals(language))
			index=loadEnglish();
		else if("fr".equals(language))
			index=loadFrench();
		else if("it".equals(language))
			index=loadItalian();
		else if("de".equals(language))
			index=loadGerman();
		else if("es".equals(language))
			index=loadSpanish();
		else index=loadEnglish();
		return index;
	}
	/**
	 * Stores only the long messages and progress texts; short labels such as "Help" or "Exit" are
	 * not stored, so translate hands back the key, which is already the English text.
	 */
	private static int loadEnglish(){
		strings.put("Upgrade Text","A new version of the application is available. Would you like to upgrade?");
		strings.put("Network Error","Could not connect to network.");
		strings.put("Settings Error","Error in parsing Settings.");
		strings.put("Query Timeout","Could not connect to server.");
		
		strings.put("Playback Settings","Network settings of Media Player might be incorrect.");
		strings.put("Playback Help","Press 'Help' to learn how to configure the media player and retry.");
		strings.put("Playback Low Memory","Memory Full. Close some applications and try again.");
		
		strings.put("Launch m.vtap","Select Launch to visit m.vtap.com");
		strings.put("Fetching","Fetching...");
		strings.put("Waiting","Waiting...");
		strings.put("Loading","Loading...");
		strings.put("Scanning Network","Scanning Network...");
		strings.put("Launching Player","Launching Player...");
		
		return 0;
	}
	/**
	 * Returns 1, the French row of languages; the "No", "ON" and "Home" labels are present here,
	 * while "Options", "Feedback" and "Version" are not and show in English.
	 */
	private static int loadFrench(){
		strings.put("Upgrade Text","Une nouvelle version de l’application est disponible. Souhaitez-vous effectuer une mise à niveau ?");
		strings.put("Network Error","Connexion au réseau impossible.");
		strings.put("Settings Error","Erreur d’analyse des paramètres.");
		strings.put("Query Timeout","Connexion au serveur impossible.");
		
		strings.put("Playback Settings","Il se peut que les paramètres réseau du lecteur de médias soient incorrects.");
		// The escapes put French quotation marks with no-break spaces around the word, keeping
		// them attached to it when the line wraps.
		strings.put("Playback Help","Appuyez sur \u00ab\u00a0Aide\u00a0\u00bb pour apprendre à configurer le lecteur de médias et réessayez.");
		strings.put("Playback Low Memory","Mémoire saturée. Fermez quelques applications et réessayez.");
		
		strings.put("Launch m.vtap","Sélectionnez Démarrer pour consulter m.vtap.com");
		strings.put("Fetching","Extraction...");
		strings.put("Waiting","Attente...");
		strings.put("Loading","Chargement...");
		strings.put("Scanning Network","Balayage du réseau...");
		strings.put("Launching Player","Lancement du lecteur...");
		
		strings.put("Home","Accueil");
		strings.put("Help","Aide");
		strings.put("How To","Comment procéder");
		strings.put("About vTap","À propos de vTap");
		strings.put("Exit","Quitter");
		strings.put("Media","Média");
		strings.put("Low","Basse");
		strings.put("Medium","Moyenne");
		strings.put("High","Haute");
		strings.put("Audio Only","Audio seulement");
		strings.put("Tools","Outils");
		strings.put("Close","Fermer");
		strings.put("Back","Arrière");
		strings.put("Clear","Effacer");
		strings.put("Refresh","Rafraîchir");
		strings.put("Retry","Réessayer");
		strings.put("Cancel","Annuler");
		strings.put("Accept","Accepter");
		strings.put("Reject","Rejeter");
		strings.put("Save","Enregistrer");
		strings.put("Discard","Éliminer");
		strings.put("Yes","Oui");
		strings.put("No","Non");
		strings.put("Input Mode","Mode d’entrée");
		strings.put("Number Mode","Mode chiffres");
		strings.put("Font Size","Taille de police");
		strings.put("Small","Petite");
		strings.put("Large","Grande");
		strings.put("Connection Type","Type de connexion");
		strings.put("Show Images","Afficher images");
		strings.put("ON","MARCHE");
		strings.put("Safe Search","Recherche sûre");
		strings.put("FullScreen Playback","Lecture plein écran");
		strings.put("Language","Langue");
		strings.put("User Id","ID utilisateur");		
		strings.put("Launch","Démarrer");		
		strings.put("Error","Erreur");		
		strings.put("Upgrade","Mettre à niveau");		
		return 1;
	}
	/**
	 * Returns 2, the Italian row; this table has no "Home", "Media", "No" or "ON" entries, so
	 * those labels show their English keys.
	 */
	private static int loadItalian(){
		strings.put("Upgrade Text", "È disponibile una nuova versione dell'applicazione. Effettuare l'aggiornamento?");
		strings.put("Network Error", "Impossibile collegarsi alla rete.");
		strings.put("Settings Error", "Errore nell'analisi delle impostazioni.");
		strings.put("Query Timeout", "Impossibile collegarsi al server.");
		
		strings.put("Playback Settings", "Le impostazioni di rete di Media Player potrebbero essere errate.");
		strings.put("Playback Help", "Premere 'Guida' per informazioni su come configurare Media Player e riprovare.");
		strings.put("Playback Low Memory", "Memoria piena. Chiudere delle applicazioni e riprovare.");
		
		strings.put("Launch m.vtap", "Seleziona Avvia per visitare m.vtap.com");
		strings.put("Fetching", "Scaricamento...");
		strings.put("Waiting", "In attesa...");
		strings.put("Loading", "Caricamento...");
		strings.put("Scanning Network", "Scansione rete...");
		strings.put("Launching Player", "Avviamento di Media Player...");
		
		strings.put("Options", "Opzioni");
		strings.put("Help", "Guida");
		strings.put("How To", "Fai da te");
		strings.put("Feedback", "Invio commenti");
		strings.put("About vTap", "Informazioni su vTap");
		strings.put("Exit", "Esci");
		strings.put("Low", "Bassa qualità");
		strings.put("Medium", "Media qualità");
		strings.put("High", "Alta qualità");
		strings.put("Audio Only", "Solo audio");
		strings.put("Tools", "Strumenti");
		strings.put("Close", "Chiudi");
		strings.put("Back", "Indietro");
		strings.put("Clear", "Cancella");
		strings.put("Refresh", "Aggiorna");
		strings.put("Retry", "Riprova");
		strings.put("Cancel", "Annulla");
		strings.put("Accept", "Accetta");
		strings.put("Reject", "Rifiuta");
		strings.put("Save", "Salva");
		// "Discard" maps to the same text as "Cancel", so the two labels read identically in
		// Italian.
		strings.put("Discard", "Annulla");
		strings.put("Yes", "Sì");
		strings.put("Input Mode", "Modo immissione");
		strings.put("Number Mode", "Modo numerico");
		strings.put("Font Size", "Dimensione carattere");
		strings.put("Small", "Piccolo");
		strings.put("Large", "Grande");
		strings.put("Connection Type", "Tipo di collegamento");
		strings.put("Show Images", "Mostra immagini");
		strings.put("Safe Search", "Ricerca sicura");
		strings.put("FullScreen Playback", "Riproduzione a tutto schermo");
		strings.put("Language", "Lingua");
		strings.put("User Id", "ID utente");	
		strings.put("Version", "Versione");	
		strings.put("Launch", "Avvia");		
		strings.put("Error", "Errore");		
		strings.put("Upgrade", "Aggiorna");
		return 2;
	}
	
	/**
	 * Returns 3, the German row; "Version", "Upgrade" and "Feedback" have no entries and show in
	 * English.
	 */
	private static int loadGerman(){
		strings.put("Upgrade Text","Eine neue Version der Anwendung ist verfügbar. Wünschen Sie das Upgrade?");
		strings.put("Network Error","Keine Verbindung zum Netzwerk möglich");
		strings.put("Settings Error","Fehler beim Lesen der Einstellungen");
		strings.put("Query Timeout","Keine Verbindung zum Server möglich");
		
		strings.put("Playback Settings","Die Netzwerkeinstellungen des Media-Players sind möglicherweise nicht korrekt.");
		strings.put("Playback Help","Drücken Sie \u201eHilfe\u201c, um die richtige Konfiguration des Media Players zu erfahren, und versuchen Sie es erneut.");
		strings.put("Playback Low Memory","Speicher voll. Schließen Sie einige Anwendungen und versuchen Sie es erneut.");
		
		strings.put("Launch m.vtap","Wählen Sie Start zum Besuch von m.vtap.com");
		strings.put("Fetching","Abholung läuft...");
		strings.put("Waiting","Warten...");
		strings.put("Loading","Wird geladen...");
		strings.put("Scanning Network","Netzwerk wird gescannt...");
		strings.put("Launching Player","Player wird gestartet...");
		
		strings.put("Options","Optionen");
		// "Home" and "Launch" both map to "Start", so those two labels read the same in German.
		strings.put("Home","Start");
		strings.put("Help","Hilfe");
		strings.put("How To","Ratgeber");
		strings.put("About vTap","Info zu vTap");
		strings.put("Exit","Ende");
		strings.put("Media","Medien");
		strings.put("Low","Niedrig");
		strings.put("Medium","Mittel");
		strings.put("High","Hoch");
		strings.put("Audio Only","Nur Audio");
		strings.put("Tools","Extras");
		strings.put("Close","Schließen");
		strings.put("Back","Zurück");
		strings.put("Clear","Löschen");
		strings.put("Refresh","Aktualisieren");
		strings.put("Retry","Wiederholen");
		strings.put("Cancel","Abbrechen");
		strings.put("Accept","Übernehmen");
		strings.put("Reject","Ablehnen");
		strings.put("Save","Speichern");
		strings.put("Discard","Ohne Dialog");
		strings.put("Yes","Ja");
		strings.put("No","Nein");
		strings.put("Input Mode","Eingabemodus");
		strings.put("Number Mode","Ziffernmodus");
		strings.put("Font Size","Schriftgröße");
		strings.put("Small","Klein");
		strings.put("Large","Groß");
		strings.put("Connection Type","Verbindungsart");
		strings.put("Show Images","Bilder anzeigen");
		strings.put("ON","EIN");
		strings.put("Safe Search","Sichere Suche");
		strings.put("FullScreen Playback","Vollbildwiedergabe");
		strings.put("Language","Sprache");
		strings.put("User Id","Benutzer-ID");		
		strings.put("Launch","Start");		
		strings.put("Error","Fehler");		
		return 3;
	}
	
	/**
	 * Returns 4, the Spanish row; "No", "ON" and "Error" have no entries here and show their
	 * English keys.
	 */
	private static int loadSpanish() {
		strings.put("Upgrade Text", "Está disponible una versión nueva de la aplicación. ¿Desea actualizar la aplicación con dicha versión nueva?");
		strings.put("Network Error", "Fue imposible conectar con la red.");
		strings.put("Settings Error", "Error al analizar la configuración.");
		strings.put("Query Timeout", "Fue imposible conectar con el servidor.");
		
		strings.put("Playback Settings", "Es posible que la configuración de red del reproductor de medios sea incorrecta.");
		strings.put("Playback Help", "Presione 'Ayuda' para averiguar cómo configurar el reproductor de medios y luego vuelva a intentarlo.");
		strings.put("Playback Low Memory", "Memoria llena. Cierre algunas aplicaciones e inténtelo de nuevo.");
		
		strings.put("Launch m.vtap", "Seleccione Iniciar para visitar m.vtap.com");
		strings.put("Fetching", "Obteniendo...");
		strings.put("Waiting", "Esperando...");
		strings.put("Loading", "Cargando...");
		strings.put("Scanning Network", "Explorando la red...");
		strings.put("Launching Player", "Iniciando el reproductor...");
		
		// menu
		strings.put("Options", "Opciones");
		strings.put("Home", "Página de inicio");
		strings.put("Help", "Ayuda");
		strings.put("How To", "Aprender");
		strings.put("Feedback", "Comentarios");
		strings.put("About vTap","Acerca de vTap");
		strings.put("Exit", "Salir");
		strings.put("Media","Medios");
		strings.put("Low", "Baja");
		strings.put("Medium", "Media");
		strings.put("High", "Alta");
		strings.put("Audio Only", "Sólo audio");
		strings.put("Tools", "Herramientas");
		strings.put("Close", "Cerrar");
		strings.put("Back", "Atrás");
		strings.put("Clear", "Borrar");
		strings.put("Refresh", "Actualizar");
		strings.put("Retry", "Reintentar");
		strings.put("Cancel", "Cancelar");
		strings.put("Accept", "Aceptar");
		strings.put("Reject", "Rechazar");
		strings.put("Save", "Guardar");
		strings.put("Discard", "Descartar");
		strings.put("Yes", "Sí");
		strings.put("Input Mode", "Modo de entrada");
		strings.put("Number Mode", "Modo numérico");
		strings.put("Font Size", "Tamaño de letra");
		strings.put("Small", "Pequeña");
		strings.put("Large", "Grande");
		strings.put("Connection Type", "Tipo de conexión");
		strings.put("Show Images", "Mostrar imágenes");
		strings.put("Safe Search", "Búsqueda segura");
		strings.put("FullScreen Playback", "Reproducción a pantalla completa");
		strings.put("Language", "Idioma");
		strings.put("User Id", "ID de usuario");	
		strings.put("Version", "Versión");	
		strings.put("Launch", "Iniciar");		
		strings.put("Upgrade","Actualizar versión");
		return 4;
	}
}
