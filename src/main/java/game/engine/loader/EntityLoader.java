/*
 * Reads a folder of XML asset files into named stores and builds entities by name from them. The
 * constructor reads nine files in a fixed order. Each file goes through an AssetXMLLoader with an
 * anonymous Handler that turns an XML element into an asset and adds it to one of the AssetStore
 * fields. Later handlers look up, by name, assets that earlier files stored, so the order is a
 * dependency chain. Entity entries gather those references into an EntityDescriptor. create then
 * maps the entity name to a type name, the type name to a reflected constructor, and passes the
 * descriptor to that constructor. Any load failure surfaces as a LoaderException.
 */
package game.engine.loader;

import game.engine.BoundingBox;
import game.engine.loader.AssetXMLLoader.Handler;
import game.engine.util.ImageUtil;
import game.entities.Entity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.common.Settings;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.newdawn.slick.Animation;
import org.newdawn.slick.Color;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.SpriteSheet;
import org.newdawn.slick.openal.Audio;
import org.newdawn.slick.openal.AudioLoader;
import org.newdawn.slick.particles.ConfigurableEmitter;
import org.newdawn.slick.particles.ParticleIO;
import org.newdawn.slick.util.xml.SlickXMLException;
import org.newdawn.slick.util.xml.XMLElement;
import org.newdawn.slick.util.xml.XMLElementList;

/**
 * Every store is filled inside the constructor by the private loaders; after that, only create
 * reads them.
 */
public class EntityLoader {
	
	//<Asset storage>//
	// Entity types and their descriptors
	private AssetStore<EntityDescriptor> entityDescriptors;
	/**
	 * Public constructors taking an EntityDescriptor, keyed by the type name from types.xml.
	 * loadEntities checks this store before it lets an entity name a type.
	 */
	private AssetStore<Constructor<? extends Entity>> typeConstructors;
	/**
	 * Maps each entity name to its type name, so create can get from an entity name to a
	 * constructor in two lookups.
	 */
	private AssetStore<String> entityTypes;
	
	// Assets that are used by entity descriptors
	private AssetStore<SpriteSheet> 			spriteSheets;
	private AssetStore<Animation> 				animations;
	private AssetStore<Audio> 					sounds;
	private AssetStore<ConfigurableEmitter> 	emitters;
	/**
	 * Boxes as read from boundingboxes.xml. Entities never receive these directly; each entity
	 * gets a new box built from one of them and multiplied by the entity's scale.
	 */
	private AssetStore<BoundingBox> 			boundingBoxes;
	/**
	 * Body templates. An entity names at most one effective body, plus any number of fixtures from
	 * the next store.
	 */
	private AssetStore<BodyDef> 				bodies;
	private AssetStore<FixtureDef> 				fixtures;
	
	/**
	 * Every file name is fixed and joined to path with the platform separator. For example, a path
	 * of assets on a Unix-like system reads types from assets/types.xml.
	 */
	public EntityLoader(String path) {
		entityDescriptors	= new AssetStore<EntityDescriptor>();
		typeConstructors	= new AssetStore<Constructor<? extends Entity>>();
		entityTypes 		= new AssetStore<String>();
		spriteSheets 		= new AssetStore<SpriteSheet>();
		animations 			= new AssetStore<Animation>();
		sounds 				= new AssetStore<Audio>();
		emitters 			= new AssetStore<ConfigurableEmitter>();
		boundingBoxes 		= new AssetStore<BoundingBox>();
		bodies 				= new AssetStore<BodyDef>();
		fixtures 			= new AssetStore<FixtureDef>();
		
		// The order follows the dependencies. Types come before entities, and sprite sheets come
		// before the animations that cut frames from them. Every asset kind an entity can
		// reference comes before entities.xml, whose handler rejects any name not yet stored.
		// Fixtures and bodies do not refer to each other, so only their place before entities
		// matters.
		try {
			loadEntityTypes(path + File.separator + "types.xml");
			loadSpriteSheets(path + File.separator + "spritesheets.xml");
			loadAnimations(path + File.separator + "animations.xml");
			loadSounds(path + File.separator + "sounds.xml");
			loadParticleEmitters(path + File.separator + "particleemitters.xml");
			loadBoundingBoxes(path + File.separator + "boundingboxes.xml");
			loadFixtures(path + File.separator + "fixtures.xml");
			loadBodies(path + File.separator + "bodies.xml");
			loadEntities(path + File.separator + "entities.xml");
		} catch (SlickException e) {
			// The first SlickException stops the sequence, so files after the failing one are
			// never read. Because the constructor declares no checked exception, LoaderException
			// is unchecked and callers need not catch it.
			throw new LoaderException("Asset loading could not be completed.", e);
		}
	}
	
	/**
	 * Builds a new entity on every call by resolving the entity name to a type name, then to a
	 * constructor. It passes the descriptor stored for that entity name, so each instance of the
	 * same entity name starts from the same loaded description.
	 */
	public Entity create(String name) {
		String type = entityTypes.get(name);
		Constructor<? extends Entity> constructor = typeConstructors.get(type);
		EntityDescriptor descriptor = entityDescriptors.get(name);
		
		// Only the constructor lookup is tested before the reflective call; the message reports
		// the requested entity name.
		if (constructor == null) {
			throw new LoaderException("No entity type is named '" + name + "'");
		}
		
		// Try to instantiate the new entity, rethrow any exceptions
		try {
			// Each reflection failure below is rewrapped with both the type name and the entity
			// name, so the faulty XML entry can be located from the message alone.
			return constructor.newInstance(descriptor);
		} catch (InstantiationException e) {
			throw new LoaderException(
					"Could not instantiate abstract entity of type '" + type +
					"' for '" + name + "'.", e);
		} catch (IllegalAccessException e) {
			throw new LoaderException(
					"Could not access the requested constructor of '" + type +
					"' for '" + name + "'.", e);
		} catch (IllegalArgumentException e) {
			throw new LoaderException(
					"Entity constructor of '" + type + "' requires unexpected arguments " +
					"for '" + name + "'.", e);
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps whatever the entity's own constructor threw. That
			// original exception stays reachable through the cause chain.
			throw new LoaderException(
					"Entity constructor of '" + type + "' caused an exception for '" + name + "'.", e);
		} catch (ExceptionInInitializerError e) {
			throw new LoaderException("Failed to initialize entity type '" + type +
					"' for '" + name + "'.", e);
		}
	}
	
	/**
	 * Builds one EntityDescriptor per entity element. Every reference is checked against the
	 * stores filled by the earlier loaders, and an unknown name fails immediately.
	 */
	private void loadEntities(String file) throws SlickException {
		new AssetXMLLoader(file, "entities", "entity", new Handler() {
			@Override
			public void handle(XMLElement node) throws SlickException {
				// The referenced type must already be loaded
				String name = node.getAttribute("name");
				String type = node.getAttribute("type");
				// The type must already exist, because create relies on this type name to find a
				// constructor.
				if (typeConstructors.contains(type)) {
					entityTypes.add(name, type);
				} else {
					throw new SlickException("The entity '" + name + "' refers to the type '" + type + "', " +
											 "which does not exist.");
				}
				
				EntityDescriptor descriptor = new EntityDescriptor(name);
				
				/*
				 * Check if this entity has a scaling tag, which may be used to scale any
				 * bounding boxes and animations (sprites).
				 */
				float scale = 1;
				// The scale is read before the child loop, so it applies to bounding boxes
				// wherever the scale node sits among the children. Both attributes default to 1:
				// numerator 3 and denominator 2 give 1.5. With no scale node, descriptor.scale is
				// untouched and boxes are scaled by 1.
				XMLElementList scaleList = node.getChildrenByName("scale"); // only the first node is used
				if (scaleList.size() != 0) {
					XMLElement scaleNode = scaleList.get(0);
					double numerator = scaleNode.getDoubleAttribute("numerator", 1);
					double denominator = scaleNode.getDoubleAttribute("denominator", 1);
					scale = (float) (numerator / denominator);
					descriptor.scale = scale;
				}
				
				// The child name selects a section, and sections may repeat, each adding to the
				// descriptor's collections. A second body node replaces the first body, but its
				// fixtures are appended to the ones already collected.
				XMLElementList childNodeList = node.getChildren();
				for (int i = 0; i < childNodeList.size(); i++) {
					XMLElement childNode = childNodeList.get(i);
					
					// This entity uses a collection of animations
					if (childNode.getName().equals("animations")) {
						XMLElementList animationNodeList = childNode.getChildrenByName("animation");
						for (int j = 0; j < animationNodeList.size(); j++) {
							XMLElement animationNode = animationNodeList.get(j);
							String animationName = animationNode.getAttribute("name");
							String animationReference = animationNode.getAttribute("reference");
							
							// The name attribute is the entity-local key and reference is the
							// global name from animations.xml. Two entities can therefore call the
							// same asset by different local names.
							if (animations.contains(animationReference)) {
								descriptor.animations.add(animationName,  animations.get(animationReference));
							} else {
								throw new SlickException(
										"Entity '" + name + "' referenced the " +
										"animation '" + animationReference + "', which does not exist.");
							}
						}
					}
					
					// This entity uses a collection of sounds
					else if (childNode.getName().equals("sounds")) {
						XMLElementList soundNodeList = childNode.getChildrenByName("sound");
						for (int j = 0; j < soundNodeList.size(); j++) {
							XMLElement soundNode = soundNodeList.get(j);
							String soundName = soundNode.getAttribute("name");
							String soundReference = soundNode.getAttribute("reference");
							
							if (sounds.contains(soundReference)) {
								descriptor.sounds.add(soundName, sounds.get(soundReference));
							} else {
								throw new SlickException(
										"Entity '" + name + "' referenced the " +
										"sound '" + soundReference + "', which does not exist.");
							}
						}
					}
					
					// This entity uses a collection of bounding boxes
					else if (childNode.getName().equals("boundingboxes")) {
						XMLElementList boundingboxNodeList = childNode.getChildrenByName("boundingbox");
						for (int j = 0; j < boundingboxNodeList.size(); j++) {
							XMLElement boundingboxNode = boundingboxNodeList.get(j);
							String boundingboxName = boundingboxNode.getAttribute("name");
							String boundingboxReference = boundingboxNode.getAttribute("reference");
							
							// Get the old bounding box and scale it before storing
							if (boundingBoxes.contains(boundingboxReference)) {
								// A new box is built, so the stored one stays unscaled for other
								// entities. With scale 0.5, a referenced box whose min x is 4, min
								// y is 6, width is 10 and height is 20 becomes 2, 3, 5 and 10.
								BoundingBox box = boundingBoxes.get(boundingboxReference);
								BoundingBox scaledBox = new BoundingBox(
										scale * box.getMinX(0, 0),
										scale * box.getMinY(0, 0),
										scale * box.getWidth(),
										scale * box.getHeight()
								);
								descriptor.boundingBoxes.add(boundingboxName, scaledBox);
							} else {
								throw new SlickException(
										"Entity '" + name + "' referenced the " +
										"bounding box '" + boundingboxReference + "', which does not exist.");
							}
						}
					}
					
					// This entity uses a collection of particle emitters
					else if (childNode.getName().equals("particleemitters")) {
						XMLElementList particleemitterNodeList = childNode.getChildrenByName("particleemitter");
						for (int j = 0; j < particleemitterNodeList.size(); j++) {
							XMLElement particleemitterNode = particleemitterNodeList.get(j);
							String particleemitterName = particleemitterNode.getAttribute("name");
							String particleemitterReference = particleemitterNode.getAttribute("reference");
							
							if (emitters.contains(particleemitterReference)) {
								// Emitters follow the same rule as animations and sounds: a local
								// name on the entity and a global reference into the emitter
								// store.
								descriptor.particleEmitters.add(particleemitterName,  emitters.get(particleemitterReference));
							} else {
								throw new SlickException(
										"Entity '" + name + "' referenced the " +
										"particle emitter '" + particleemitterReference + "', which does not exist.");
							}
						}
					}
					
					// This entity holds a collection of string properties
					else if (childNode.getName().equals("properties")) {
						XMLElementList propertyNodeList = childNode.getChildrenByName("property");
						for (int j = 0; j < propertyNodeList.size(); j++) {
							XMLElement propertyNode = propertyNodeList.get(j);
							
							String key = propertyNode.getAttribute("key");
							String value = propertyNode.getAttribute("value");
							// Properties need no lookup and are stored as the raw attribute
							// strings, so any conversion is left to the entity.
							descriptor.properties.add(key, value);
						}
					}
					
					// This entity is a Box2D physical body
					else if (childNode.getName().equals("body")) {
						String bodyReference = childNode.getAttribute("reference");
						if (!bodies.contains(bodyReference)) {
							throw new SlickException(
									"Entity '" + name + "' referenced the " +
									"body '" + bodyReference + "', which does not exist.");
						}
						BodyDef bodyDef = bodies.get(bodyReference);
						// The descriptor holds the BodyDef found under the reference; this loader
						// applies no scale to it or to its fixtures.
						descriptor.body = bodyDef;
						
						// Add the referenced fixture for every fixture child node
						XMLElementList fixtureNodeList = childNode.getChildrenByName("fixture");
						// Fixtures are read only as children of a body node and are appended in
						// document order.
						for (int j = 0; j < fixtureNodeList.size(); j++) {
							XMLElement fixtureNode = fixtureNodeList.get(j);
							
							String fixtureReference = fixtureNode.getAttribute("reference");
							if (!fixtures.contains(fixtureReference)) {
								throw new SlickException(
										"Entity '" + name + "' referenced the " +
										"fixture '" + fixtureReference + "', which does not exist.");
							}
							FixtureDef fixtureDef = fixtures.get(fixtureReference);
							descriptor.fixtures.add(fixtureDef);
						}
					}
					
					else if (!childNode.getName().equals("scale")) {
						throw new SlickXMLException(
								"Invalid entity child node '" + childNode.getName() + 
								"' for '" + name + "'. " + 
								"Expecting one of animations, sounds, boundingboxes, " +
								"particleemitters or properties.");
					}
				}
				
				// The descriptor is stored only after every child has passed, so a rejected entity
				// never gets a descriptor.
				entityDescriptors.add(name, descriptor);
			}
		});
	}
	
	private void loadBodies(String file) throws SlickException {
		new AssetXMLLoader(file, "bodies", "body", new Handler() {
			@Override
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				// The type defaults to dynamic and is upper-cased to match BodyType constants. So
				// static, kinematic or dynamic are accepted in any letter case, and any other word
				// makes Enum.valueOf throw IllegalArgumentException.
				String type = node.getAttribute("type", "dynamic");
				
				// Create a new solid body
				BodyDef def = new BodyDef();
				def.type = Enum.valueOf(BodyType.class, type.toUpperCase());
				
				// Loop through the child node list
				XMLElementList childNodeList = node.getChildren();
				// Unlike fixtures, bodies reject any child name they do not know. A repeated
				// damping node overwrites the earlier value.
				for (int i = 0; i < childNodeList.size(); i++) {							
					XMLElement childNode = childNodeList.get(i);
					
					// The linear damping of the body
					if (childNode.getName().equals("linearDamping")) {
						double value = childNode.getDoubleAttribute("value");
						def.linearDamping = (float) value;
					}
					
					// The angular damping  of the body
					else if (childNode.getName().equals("angularDamping")) {
						double value = childNode.getDoubleAttribute("value");
						def.angularDamping = (float) value;
					}
					
					// Whether or not the body can rotate
					else if (childNode.getName().equals("fixedRotation")) {
						// Only the node's presence matters here; its attributes are not read.
						def.fixedRotation = true;
					}
					
					// An illegal node
					else {
						throw new SlickException(
								"Illegal body node '" + childNode.getName() + 
								"' for body '" + name + "'.");
					}
				}
				
				// Add the body to the asset store
				bodies.add(name, def);
			}
		});
	}
	
	/**
	 * Builds FixtureDef templates holding material values and exactly one shape, chosen by the
	 * shape node's type attribute.
	 */
	private void loadFixtures(String file) throws SlickException {
		new AssetXMLLoader(file, "fixtures", "fixture", new Handler() {							
			@Override
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				
				// Create a new fixture def
				FixtureDef def = new FixtureDef();
				
				// Loop through the child node list
				XMLElementList childNodeList = node.getChildren();
				// A child with an unrecognised name is passed over without error. A repeated child
				// overwrites the earlier value, including a second shape node.
				for (int i = 0; i < childNodeList.size(); i++) {							
					XMLElement childNode = childNodeList.get(i);
					
					// The density
					if (childNode.getName().equals("density")) {
						double value = childNode.getDoubleAttribute("value");
						def.density = (float) value;
					}
				
					// The friction
					else if (childNode.getName().equals("friction")) {
						double value = childNode.getDoubleAttribute("value");
						def.friction = (float) value;
					}
					
					// Whether this fixture is a sensor
					else if (childNode.getName().equals("sensor")) {
						def.isSensor = true;
					}
				
					// The restitution
					else if (childNode.getName().equals("restitution")) {
						double value = childNode.getDoubleAttribute("value");
						def.restitution = (float) value;
					}
					
					// The shape type
					else if (childNode.getName().equals("shape")) {
						String typeName = childNode.getAttribute("type");
						
						// Create a new circle shape
						if (typeName.equals("circle")) {
							CircleShape shape = new CircleShape();
							
							// Every child of a circle must be a radius node. If there are several,
							// the last one wins; with none, the radius keeps CircleShape's initial
							// value.
							XMLElementList shapeNodeList = childNode.getChildren();
							for (int j = 0; j < shapeNodeList.size(); j++) {
								XMLElement shapeNode = shapeNodeList.get(j);
								
								// The radius of the circle
								if (!shapeNode.getName().equals("radius")) {
									throw new SlickException(
											"Invalid node '" + shapeNode.getName() +
											"' for a circle shape in fixture '" + name + "'");
								} else {
									double value = shapeNode.getDoubleAttribute("value");
									shape.m_radius = (float) value;
								}
							}
							
							def.shape = shape;
						}
						
						// Create a new box shape
						else if (typeName.equals("box")) {
							PolygonShape shape = new PolygonShape();
							// Missing center, size or angle nodes leave these zeros, so a box with
							// only a size node is centred on the body origin and unrotated.
							float xCenter = 0, yCenter = 0, width = 0, height = 0, theta = 0;
							
							XMLElementList shapeNodeList = childNode.getChildren();
							for (int j = 0; j < shapeNodeList.size(); j++) {
								XMLElement shapeNode = shapeNodeList.get(j);
								
								// The center of the box
								if (shapeNode.getName().equals("center")) {
									xCenter = (float) shapeNode.getDoubleAttribute("x");
									yCenter = (float) shapeNode.getDoubleAttribute("y");
								}
								
								// The size of the box
								else if (shapeNode.getName().equals("size")) {
									// The full width and height are kept here and halved only when
									// the box is made, because setAsBox takes half extents: width
									// 4 and height 2 become 2 and 1.
									width = (float) shapeNode.getDoubleAttribute("width");
									height = (float) shapeNode.getDoubleAttribute("height");
								}
								
								// The box's angle
								else if (shapeNode.getName().equals("angle")) {
									// The angle goes straight to setAsBox, which JBox2D reads in
									// radians.
									theta = (float) shapeNode.getDoubleAttribute("value");
								}
								
								// An illegal box node encountered
								else {
									throw new SlickException(
											"Invalid node '" + shapeNode.getName() +
											"' for a box shape in fixture '" + name + "'");
								}
							}
							
							// Create the rectangle shape as a box
							shape.setAsBox(width / 2, height / 2, new Vec2(xCenter, yCenter), theta);
							def.shape = shape;
						}
						
						// Create a new custom polygon shape
						else if (typeName.equals("polygon")) {
							PolygonShape shape = new PolygonShape();
							// The array is sized to the engine's vertex limit and filled from the
							// front. count tracks how many slots are used, and only that many are
							// handed to set.
							Vec2[] vertices = new Vec2[Settings.maxPolygonVertices];
							int count = 0;
							
							// All the polygon's vertices
							XMLElementList shapeNodeList = childNode.getChildren();
							for (int j = 0; j < shapeNodeList.size(); j++) {
								XMLElement shapeNode = shapeNodeList.get(j);
								
								// A vertex of the polygon
								if (shapeNode.getName().equals("vertex")) {
									// The check runs before the write, so a vertex beyond the
									// limit is rejected instead of indexing past the array.
									if (count >= vertices.length) {
										throw new SlickException(
												"Too many vertices for fixture '" + name +
												"'. Cannot be more then " + vertices.length + ".");
									}
									
									float x = (float) shapeNode.getDoubleAttribute("x");
									float y = (float) shapeNode.getDoubleAttribute("y");
									
									vertices[count] = new Vec2(x, y);
									count++;
								}
								
								// An illegal polygon node encountered
								else {
									throw new SlickException(
											"Invalid node '" + shapeNode.getName() +
											"' for a box shape in fixture '" + name + "'");
								}
							}
							
							// Create the polygon shape
							shape.set(vertices, count);
							def.shape = shape;
						}
						
						// The given shape does not exist
						else {
							throw new SlickException(
									"Unknown shape type '" + typeName + "' for fixture '" + name + "'."
									);
						}
					}
				}
				
				// Add the fixture to the asset store
				fixtures.add(name, def);
			}
		});		
	}
	
	/**
	 * Box geometry sits in attributes on the element itself, not in child nodes. Boxes are stored
	 * exactly as given; scaling happens per entity in loadEntities.
	 */
	private void loadBoundingBoxes(String file) throws SlickException {
		new AssetXMLLoader(file, "boundingboxes", "boundingbox", new Handler() {
			public void handle(XMLElement node) throws SlickException {
				// The name is required
				String name = node.getAttribute("name");
				
				// Position and size coordinates
				float x = (float) node.getDoubleAttribute("x");
				float y = (float) node.getDoubleAttribute("y");
				float w = (float) node.getDoubleAttribute("width");
				float h = (float) node.getDoubleAttribute("height");
				
				boundingBoxes.add(name, new BoundingBox(x, y, w, h));
			}
		});
	}
	
	private void loadParticleEmitters(String file) throws SlickException {
		new AssetXMLLoader(file, "particleemitters", "particleemitter", new Handler() {
			public void handle(XMLElement node) throws SlickException {
				// The name is required for all entries
				String name = node.getAttribute("name");
				String confFile = node.getAttribute("conffile");
				
				// Try to load the particle emitter from the given XML configuration file
				try {
					// The configuration is read as a class-path resource. getResourceAsStream on
					// this anonymous handler's class resolves a path without a leading slash
					// against the game.engine.loader package.
					ConfigurableEmitter emitter = ParticleIO.loadEmitter(
							this.getClass().getResourceAsStream(confFile));
					
					// Iterate through the setting nodes, particle emitters must be modified
					XMLElementList settingNodeList = node.getChildren();
					// Child settings are applied after the configuration file has been parsed, so
					// they override what that file set.
					for (int i = 0; i < settingNodeList.size(); i++) {
						XMLElement settingNode = settingNodeList.get(i);
						
						// The particle image reference
						if (settingNode.getName().equals("particleimage")) {
							emitter.setImageName(settingNode.getAttribute("img"));
						}
						
						// The emitter's color composite
						else if (settingNode.getName().equals("colors")) {
							// Iterate through the colors node
							ArrayList<ConfigurableEmitter.ColorRecord> colors = new ArrayList<ConfigurableEmitter.ColorRecord>();
							// The colors are collected into a new list that replaces the emitter's
							// whole color list. Whenever a colors node is present, the file's own
							// colors are dropped.
							XMLElementList colorNodeList = settingNode.getChildren();
							for (int j = 0; j < colorNodeList.size(); j++) {
								XMLElement colorNode = colorNodeList.get(j);
								
								// Check if the correct node was found
								if (colorNode.getName().equals("color")) {
									// Read the position and RGB values
									float pos = (float) colorNode.getDoubleAttribute("pos");
									float r = (float) colorNode.getDoubleAttribute("r");
									float g = (float) colorNode.getDoubleAttribute("g");
									float b = (float) colorNode.getDoubleAttribute("b");
									
									// Add the color
									colors.add(emitter.new ColorRecord(pos, new Color(r, g, b)));
								}
								
								// An invalid node was found
								else {
									throw new SlickXMLException(
											"Invalid node '" + colorNode.getName() +
											"' for '" + name + "'. " +
											"Expecting a 'color' node.");
								}
							}
							
							// Update the emitter's color composite
							emitter.colors = colors;
						}
							
						// An invalid node was found
						else {
							throw new SlickXMLException(
									"Invalid emitter setting node '" + settingNode.getName() +
									"' for '" + name + "'. " +
									"Expecting particleimage or colors.");
						}
					}
					
					// The emitter is stored only after every setting node has been applied without
					// error.
					emitters.add(name, emitter);
				} catch (IOException e) {
					throw new SlickException("Failed to load particle " +
											 "emitter configuration file for '" + name + "'.", e);
				}
			}
		});
	}
	
	private void loadSounds(String file) throws SlickException {
		new AssetXMLLoader(file, "sounds", "sound", new Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				// Inside the handler, file is the sound's resource path from the attribute; it
				// shadows the XML file path parameter of loadSounds.
				String file = node.getAttribute("file");
				// The format string is passed to AudioLoader as given, with WAV used when the
				// attribute is absent.
				String format = node.getAttribute("format", "WAV");
				
				// Create a readable streaming object for the current sound
				try (BufferedInputStream in = new BufferedInputStream(
						this.getClass().getResourceAsStream(file))) {
					// try-with-resources closes the buffered stream once getAudio has read it, and
					// also when loading throws.
					sounds.add(name, AudioLoader.getAudio(format, in));
				} catch (IOException e) {
					throw new SlickException("Failed to load sound " + name + ".", e);
				}
			}
		});
	}
	
	/**
	 * Each animation names one sprite sheet and a list of frames, each frame being a cell of that
	 * sheet plus a duration.
	 */
	private void loadAnimations(String file) throws SlickException {
		new AssetXMLLoader(file, "animations", "animation", new Handler() {
			public void handle(XMLElement node) throws SlickException {
				// A name is required for all nodes
				String name = node.getAttribute("name");
				
				// Default to looping over this animation
				boolean loop = node.getBooleanAttribute("loop", true);
				
				// Loop over the child nodes for sprite sheet and frames
				String spriteSheet = null;
				// With no frames node, these empty arrays are what reach the Animation
				// constructor.
				int[] indices = new int[]{};
				int[] durations = new int[]{};
				
				XMLElementList childNodeList = node.getChildren();
				for (int i = 0; i < childNodeList.size(); i++) {
					XMLElement childNode = childNodeList.get(i);
					
					// The sprite sheet to be used
					if (childNode.getName().equals("spritesheet")) {
						// A repeated spritesheet node overrides the earlier name.
						spriteSheet = childNode.getAttribute("name");
					}
					
					// The different frames of this animation
					else if (childNode.getName().equals("frames")) {
						XMLElementList frameNodeList = childNode.getChildrenByName("frame");
						
						// indices holds two sheet-cell coordinates per frame, and durations holds
						// one length per frame. Frames (x 0, y 0, length 100) and (x 1, y 0,
						// length 150) give indices [0, 0, 1, 0] and durations [100, 150]. A second
						// frames node replaces the first one entirely.
						indices = new int[2 * frameNodeList.size()];
						durations = new int[frameNodeList.size()];
						
						for (int j = 0; j < frameNodeList.size(); j++) {
							XMLElement frameNode = frameNodeList.get(j);
							
							indices[(2 * j) + 0] = frameNode.getIntAttribute("x");
							indices[(2 * j) + 1] = frameNode.getIntAttribute("y");
							durations[j] = frameNode.getIntAttribute("length");
						}
					}
					
					// Invalid child node
					else {
						throw new SlickXMLException(
								"Invalid animation child node '" + childNode.getName() +
								"' for '" + name + "'. " +
								"Expecting spritesheet or frames.");
					}
				}
				
				// A sprite sheet is required for animations
				if (spriteSheet == null) {
					throw new SlickXMLException(
							"The animation '" + name + "' requires a sprite sheet.");
				}
				
				// Create the animation using the newly found sprite sheet and frames
				if (spriteSheets.contains(spriteSheet)) {
					// The sheet is resolved only after the loop, so the spritesheet and frames
					// nodes may appear in either order.
					SpriteSheet sheet = spriteSheets.get(spriteSheet);
					Animation animation = new Animation(sheet, indices, durations);
					animation.setLooping(loop);
					animations.add(name, animation);
				} else {
					throw new SlickException(
							"The animation '" + name + "' refers to the sprite sheet '" + spriteSheet + "', " +
							"which does not exist.");
				}
			}
		});
	}
	
	private void loadSpriteSheets(String file) throws SlickException {
		new AssetXMLLoader(file, "spritesheets", "spritesheet", new Handler() {
			public void handle(XMLElement node) throws SlickException {
				String name = node.getAttribute("name");
				String file = null;
				// Tiles default to 32 by 32 with no spacing or margin. A tile node resets every
				// attribute it omits back to these defaults, so a later tile node fully replaces
				// an earlier one.
				int w = 32, h = 32, spacing = 0, margin = 0;
				
				// Loop over the child nodes
				XMLElementList childNodeList = node.getChildren();
				for (int i = 0; i < childNodeList.size(); i++) {
					XMLElement childNode = childNodeList.get(i);
					
					// The file path
					if (childNode.getName().equals("file")) {
						file = childNode.getAttribute("path");
					}
					
					// The tile properties
					else if (childNode.getName().equals("tile")) {
						w = childNode.getIntAttribute("w", 32);
						h = childNode.getIntAttribute("h", 32);
						spacing = childNode.getIntAttribute("spacing", 0);
						margin = childNode.getIntAttribute("margin", 0);
					}
					
					// Invalid child node
					else {
						throw new SlickXMLException(
								"Invalid sprite sheet node '" + childNode.getName() + " for '" 
								+ name + "''. Expecting file or tile.");
					}
				}
				
				// The file field is required
				if (file == null) {
					// The file path is the only required child; the tile settings all have
					// defaults.
					throw new SlickXMLException(
							"A file node is required for sprite sheet '" + name + "'");
				}
				
				/*
				 * Load the image using the image utility and create the sprite sheet
				 */
				spriteSheets.add(name, new SpriteSheet(ImageUtil.load(file), w, h, spacing, margin));
			}
		});
	}
	
	/**
	 * Turns each type element into a reflected constructor. This makes a bad class name fail at
	 * load time rather than on the first call to create.
	 */
	private void loadEntityTypes(String file) throws SlickException {
		new AssetXMLLoader(file, "types", "type", new Handler() {
			public void handle(XMLElement node) throws SlickException {
				// Both the name and Java class reference are required
				String name = node.getAttribute("name");
				String className = node.getAttribute("class");
				
				// Extract the Java class reference
				Class<?> clazz;
				try {
					// Class.forName also initializes the class, which is why initializer and
					// linkage errors are handled below.
					clazz = Class.forName(className);
					// asSubclass throws ClassCastException when the class does not extend Entity.
					Class<? extends Entity> entityClass = clazz.asSubclass(Entity.class);
					Constructor<? extends Entity> constructor = 
							entityClass.getConstructor(new Class[]{EntityDescriptor.class});
					typeConstructors.add(name, constructor);
				} catch (ClassNotFoundException e) {
					throw new SlickException("Could not load and initialize class '" +
											 className + "' for '" + name + "'.", e);
				} catch (ClassCastException e) {
					throw new SlickException("Entity types may only be subclasses of the " +
											 Entity.class.getSimpleName() + " class for '" + 
											 name + "'.", e);
				} catch (ExceptionInInitializerError e) {
					// ExceptionInInitializerError is a LinkageError, so its catch must precede the
					// LinkageError catch or the compiler rejects the later one as unreachable.
					throw new SlickException("Failed to initialize entity class type " +
											 "for '" + name + "'.", e);
				} catch (LinkageError e) {
					throw new SlickException("Linkage of entity class type failed for '" +
											 name + "'.", e);
				} catch (NoSuchMethodException e) {
					throw new SlickException("Entity classes must have a public constructor that " +
											 "take a " + EntityDescriptor.class.getSimpleName() + " argument " + 
										     "for '" + name + "'.", e);
				} catch (SecurityException e) {
					throw new SlickException("The constructor of entity classes " +
											 "must be public and accessible for '" + name + "'.", e);
				}
			}
		});
	}
}
