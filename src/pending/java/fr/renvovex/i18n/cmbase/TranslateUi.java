package fr.renvovex.i18n.cmbase;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Control;

/**
 *
 * Munissant des getter et setter correspondant aux methodes voulues pour traduction dynamique
 * le Translator va chercher a les appliquer si la valeur est "_keyTobe Traducted". 
 * L'interet de cette methode le contenu n'est pas interpreter pour generique
 */
public class TranslateUi {
	
	/**
	 * Getters probed on each Control; the setter name is derived by turning the first "g" into
	 * "s", so getPromptText gives setPromptText.
	 */
	private static String[] methods = { "getText","getFloatText","getPromptText" };
	public static String translationMethodName = "translate";
	/**
	 * Holds the marked source texts per node. Entries are only ever added, so a node keeps the
	 * texts found on its first pass even after its displayed text has been replaced.
	 */
	private static final HashMap<Node, HashMap<String,String>> cacheTranslatedNodes = new HashMap<>();
	
	/**
	 * Maps each key [root id|node id|getter] to the marked text without its leading "_". When two
	 * nodes produce the same key, the first one visited wins.
	 */
	public static HashMap<String, String> uiToTranslate(final Parent _root) {
		final HashMap<String,String> result = new HashMap<>();
	
		final ArrayList<Node> allParents = getAllChildNode( _root );
		final HashMap<Node,HashMap<String,String>> childToTranslate = getChildNodeToTranslate(allParents);
		
		//per node 
		for (final Map.Entry<Node, HashMap<String, String>> nodeHashMapEntry : childToTranslate.entrySet()) {
			//per method to translate.
			for (final Map.Entry<String, String> translatedValue : nodeHashMapEntry.getValue().entrySet()) {
				//Idealy each nodeToTranslate owner of the key must be unique in the scene.
				result.putIfAbsent( getkey ( _root, nodeHashMapEntry.getKey(),  translatedValue.getKey()), translatedValue.getValue());
			} //for	
		} //for
		
		return result;
	} //uiToTranslate
	
	public static void translateUi (final Parent _root, String a_clazzOfTranslateName) {
		setTextToAllComponent( _root, a_clazzOfTranslateName);
		
	}

	/**
	 * Cle de traduction : [racine|noeud|methode].
	 */
	private static String getkey(final Parent _root, final Node nodeToTranslate, final String methodToTranslate) {
		// A null id is concatenated as "null". Example: root "main", node "ok" and getter
		// "getText" give "main|ok|getText".
		return ( _root == null ? "" : _root.getId() ) + "|"
				+ ( (nodeToTranslate == null) ? "" : nodeToTranslate.getId() ) + "|"
				+ ( (methodToTranslate == null) ? "" : methodToTranslate );
	} //getkey
	
	/**
	 * 
	 * @return nodeToTranslate->keyMethod->value to translate
	 */
	private static HashMap<Node, HashMap<String, String>> getChildNodeToTranslate(final ArrayList<Node> allParents) {
		final HashMap<Node, HashMap<String, String>> result = new HashMap<>();
		
		//for all parent node
		for (final Node aParent : allParents) {
			if( !result.containsKey( aParent)) {
				final HashMap<Node, HashMap<String, String>> cacheTranslatedNodes = TranslateUi.cacheTranslatedNodes;
				// Needed on later passes: once a node is translated, its getter no longer returns
				// the "_" text, so only the cache still knows which keys apply to it.
				if ( cacheTranslatedNodes.containsKey( aParent)) {
					result.put(aParent, cacheTranslatedNodes.get( aParent));
				} else { 
					final HashMap<String, String> methodsToTranslate = getTranslateForMethod(aParent);
					if(methodsToTranslate.size() > 0) {
						result.put(aParent, methodsToTranslate);
					}
				}
			}
		}
		
		return result;
	} //getChildNodeToTranslate
	
	/**
	 * On remonte tous les Control descendants de l'element.
	 */
	private static ArrayList<Node> getAllChildNode(final Parent parent) {
		final ArrayList<Node> result = new ArrayList<>();
		final ObservableList<Node> childrenUnmodifiable = parent.getChildrenUnmodifiable();
		
		for (final Node child : childrenUnmodifiable) {
			// A Control is also a Parent, so its own children are searched as well; each Control
			// is listed before its descendants.
			if( child instanceof Control) {
				result.add(child);
			}
			if( child instanceof Parent) {
				result.addAll( getAllChildNode((Parent) child) );
			}
		} //for
		
		return result;
	} //getAllChildNode

	private static void setTextToAllComponent(final Parent parent, final String a_clazzOfTranslateName) {

		final ArrayList<Node> allParents = getAllChildNode( parent );
		final HashMap<Node,HashMap<String,String>> childToTranslate = getChildNodeToTranslate( allParents);
		
		for ( final Map.Entry<Node, HashMap<String, String>> child : childToTranslate.entrySet() ) {
			setTranslateForMethod( parent, a_clazzOfTranslateName, child);
		} //for
	} //setTextToAllComponent
	
	/**
	 * 
	 * Update a UI Node Control by invoke the translate method on setter of ui control.
	 * 
	 * @param _parent UI root
	 * @param a_clazzOfTranslateName Class UI containing translate method
	 * @param child Tuple to translate ui described in fxml current file. 
	 */
	private static void setTranslateForMethod(final Parent _parent, final String a_clazzOfTranslateName, final Map.Entry<Node, HashMap<String, String>> child) {
		final HashMap<String, String> valueOfMethodsToTranslate = child.getValue();
		//For All defined method
		for (final String methodName : methods) {
			//on ne traite que les methods dont le nodeToTranslate voulons une traduction.
			if( valueOfMethodsToTranslate.containsKey(methodName)) {
				
				final Node child1 = child.getKey();
				final Class<? extends Object> aClass = child1.getClass();

				try {
					// Node types without the derived setter are skipped through the
					// NoSuchMethodException branch.
					final Method setterMethodName = aClass.getMethod(methodName.replaceFirst("g", "s"), String.class);
					if (setterMethodName != null) {
						// The named class must expose a public static method named
						// translationMethodName taking (String, String); its result becomes the
						// new text.
						final Class<?> translatorClass = Class.forName(a_clazzOfTranslateName);
						if(null != translatorClass) {
							setterMethodName.invoke(child1, translatorClass.getMethod(translationMethodName, String.class, String.class ).invoke(null, getkey( _parent, child1, methodName), valueOfMethodsToTranslate.get(methodName)).toString() );
					    } //if
					} //if
				} catch (final NoSuchMethodException  e) {
					//rien de rien
				} catch (final Exception e) {
					//Echec de la traduction ou de l'appel du setXxxx
					e.printStackTrace();
				} //catch
			} //if
		} //for
		
	} //setTranslateForMethod

	private static HashMap<String, String> getTranslateForMethod(final Node  aParent) {

		final HashMap<String, String> result = new HashMap<>();
		
		for (final String methodName : methods) {
			
			final Object value;
			final Class<? extends Object> aClass = aParent.getClass();
			
			try {
				final Method getterMethodName = aClass.getMethod(methodName, null);
				if (getterMethodName != null) {
					value = getterMethodName.invoke(aParent, null);
					String getterMethodNameString = "";
					if (value != null) {
						getterMethodNameString = value.toString();
					}
					
					// Only values starting with "_" are marked for translation; "_okLabel" is
					// stored as "okLabel".
					if (getterMethodNameString.startsWith("_")) {
						result.put(methodName, getterMethodNameString.substring(1));
					}
				} //if
			} catch (final NoSuchMethodException  e) {
				//rien de rien
			} catch (final Exception e) {
				//Echec de l'appel du getXxx
				e.printStackTrace();
			}
		} //for
		
		// Nodes with no marked value are not cached and are inspected again on every pass.
		if ( result.size() > 0 ) {
			final HashMap<Node, HashMap<String, String>> l_map = TranslateUi.cacheTranslatedNodes;
			if ( !l_map.containsKey(aParent)) {
				l_map.put( aParent, result );
			}
		}
		return result;
	} //getTranslateForMethod
} //TranslateUi
