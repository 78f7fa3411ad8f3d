/*
 * Builds and fills a Jess rule engine for the architecture model. initializeRete is the public
 * entry that sets the call order: globals from Params, then modules, templates read from a
 * spreadsheet, functions and queries, then deffacts built from workbook rows, rule files,
 * generated slot-inheritance rules, and finally generated launch-vehicle functions and rules.
 * Nearly every loader assembles Jess source as a string and hands it to eval or batch on the same
 * Rete passed in. Several loaders call reset and run the DATABASE and DATABASE-CHECK modules so
 * that later queries see database facts. saveRete and loadRete move a binary snapshot of the
 * engine to and from files under Params.path, and each method prints the exceptions it catches
 * instead of rethrowing them.
 */
package scan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import jess.Context;
import jess.Deftemplate;
import jess.Fact;
import jess.RU;
import jess.Rete;

import jxl.Cell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import scan.utils.QueryBuilder;

// This class is responsible for loading the JESS models from declaration files
public class Jess {
    /**
     * The lazily created single instance; the class keeps no other state, so every method works
     * only from its arguments and the static Params values.
     */
    private static Jess instance = null;
    
    /**
     * The private constructor leaves getInstance as the only way to obtain an object.
     */
    private Jess(){}
    
    /**
     * Creates the object on the first call and returns that same object on every later call.
     */
    public static Jess getInstance() {
        if(instance == null) {
            instance = new Jess();
        }
        return instance;
    }
    
    // This function saves the Rete network to a file
    public void saveRete(Rete r, String fileName){
        try{
            // A ".rt" extension is appended here, but loadRete appends none, so saveRete(r,
            // "arch") writes Params.path/arch.rt and loading it back needs loadRete(r, "arch.rt").
            fileName = Params.path+"/"+fileName+".rt";
            FileOutputStream os = new FileOutputStream(fileName);
            // bsave writes the engine's state as a binary stream that bload can read back.
            r.bsave(os);
            os.close();
        }
        catch (Exception e) {
            // The exception is printed and not rethrown, so a failed save returns normally and the
            // caller cannot tell it failed.
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function loads the Rete network from a file
    public void loadRete(Rete r, String fileName){
        try{
            // The name is used exactly as given, so it must already include any extension.
            fileName = Params.path+"/"+fileName;
            FileInputStream is = new FileInputStream(fileName);
            // bload fills r from the stream, so r should be the engine that is meant to receive
            // the saved state.
            r.bload(is);
            is.close();
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function wraps all functions needed for loading the JESS models (rules, queries, facts, etc) into
    // a call
    public void initializeRete(Rete r, QueryBuilder qb){
        try {
            // Create global variables needed for JESS to load the models
            String tmp  = Params.path.replaceAll("\\\\", "\\\\\\\\");
            // tmp doubles every backslash, so a path such as C:\data becomes C:\\data inside the
            // quoted Jess string, where a single backslash would act as an escape.
            r.eval("(defglobal ?*app_path* = \""+tmp+"\")");
            // Every global is stored as a quoted Jess string, numeric parameters included, so
            // rules that use them as numbers must convert them first.
            r.eval("(defglobal ?*lifetime* = \""+Params.lifetime+"\")");
            r.eval("(defglobal ?*antenna-learning-factor* = \""+Params.antennas_learning_factor+"\")");
            r.eval("(defglobal ?*payload-learning-factor* = \""+Params.payloads_learning_factor+"\")");
            r.eval("(defglobal ?*hosted-payload-pricing-model* = \""+Params.hosted_payload_pricing_model+"\")");
            r.eval("(defglobal ?*hosted-payload-bus* = \""+Params.hosted_payload_bus+"\")");
            r.eval("(defglobal ?*bus-learning-factor* = \""+Params.bus_learning_factor+"\")");
            
            // Load the modules, templates, functions and queries
            r.reset();
            // The template workbook is opened here but read only by loadTemplates and closed right
            // after it; modules are loaded first because every template name is qualified by a
            // module.
            Workbook templates_xls = Workbook.getWorkbook(new File(Params.template_definition_xls));
            loadModules(r);
            loadTemplates(r, templates_xls);
            templates_xls.close();
            // Functions and queries are loaded only after the templates have been defined.
            loadFunctions(r);
            loadQueries(r);
            
            // Load all data 
            Workbook database_xls = Workbook.getWorkbook(new File(Params.element_database_xls));
            // Each database loader only defines a deffacts construct; its facts enter working
            // memory at the next reset, the first of which happens inside load_capability_facts.
            load_standard_bus_database(r, database_xls);
            load_launch_vehicle_database(r, database_xls);
            load_user_database(r, database_xls);
            load_ground_stations_database(r, database_xls);
            load_antennas_database(r, database_xls);
            load_payload_database(r, database_xls);
            load_satellite_database(r, database_xls);
            load_orbit_database(r, database_xls);
            database_xls.close();
            
            // Load the rules defining the problem
            r.batch(Params.generic_enumerator_clp);
            // All rule files are batched into the same engine one after another, after the
            // templates, functions and database deffacts exist.
            r.batch(Params.database_completeness_clp);
            r.batch(Params.explanation_rules_clp);
            r.batch(Params.manifest_rules_clp);
            r.batch(Params.links_rules_clp);
            r.batch(Params.design_antennas_rules_clp);
            r.batch(Params.scheduler_rules_clp);
            r.batch(Params.size_user_payloads_clp);
            r.batch(Params.RF_spectrum_rules_clp);
            r.batch(Params.paths_rules_clp);
            r.batch(Params.mass_budget_rules_clp);
            r.batch(Params.sat_configuration_rules_clp);
            r.batch(Params.cost_estimation_rules_clp);
            r.batch(Params.demand_rules_clp);
            r.batch(Params.capability_rules_clp);
            r.batch(Params.satisfaction_rules_clp);
            r.batch(Params.enumeration_rules_clp);
            r.batch(Params.search_heuristic_rules_clp);
            r.batch(Params.down_selection_rules_clp);
            r.batch(Params.orbit_rules_clp);
            r.batch(Params.payload_design_rules_clp);
            r.batch(Params.subsystem_mass_budget_rules_clp);
            r.batch(Params.deltaV_budget_rules_clp);
            r.batch(Params.payload_cost_estimation_rules_clp);
            r.batch(Params.bus_cost_estimation_rules_clp);
            r.batch(Params.launch_cost_estimation_rules_clp);
            r.batch(Params.ops_cost_estimation_rules_clp);
            r.batch(Params.ground_cost_estimation_rules_clp);
            r.batch(Params.service_fees_estimation_rules_clp);
            
            // Load the user inputs
            Workbook inputs_xls = Workbook.getWorkbook(new File(Params.master_inputs_xls));
            // load_capability_facts runs after the other input loaders because it resets the
            // engine and calls get-user-service-weights#, which needs the user deffacts to be
            // defined already.
            load_architecture_facts(r, inputs_xls);
            load_decision_facts(r, inputs_xls);
            load_ground_stations_manifest(r, inputs_xls);
            load_antennas_manifest(r, inputs_xls);
            load_user_manifest(r, inputs_xls);
            load_services_manifest(r, inputs_xls);
            load_stakeholder_manifest(r, inputs_xls);
            load_objectives_manifest(r, inputs_xls);
            load_launch_vehicle_manifest(r, inputs_xls);
            load_capability_facts(r, inputs_xls);
            inputs_xls.close();
            // Called after the inputs workbook is closed because it reads DATABASE::USER facts
            // through qb instead of from a sheet.
            load_satisfaction_facts(r, qb);
            // Generated last among the definitions, after every deftemplate exists, because it
            // walks the full template list.
            load_attribute_inheritance_rules(r);
            
            
            // Run the rules in the DATABASE and DATABASE-CHECK Jess modules
            r.reset();
            // This reset asserts every deffacts defined above; the database modules then run so
            // that DATABASE::LAUNCH-VEHICLE facts are in place for the next call.
            r.setFocus("DATABASE");
            r.run();
            r.setFocus("DATABASE-CHECK");
            r.run();
            // Must follow the runs above, since it queries launch-vehicle facts and turns them
            // into functions.
            load_launch_vehicle_selection_rules(r, qb);
        }
        catch (Exception e) {
            // Reached only by exceptions thrown directly in this method, such as a workbook that
            // cannot be opened; the private loaders catch their own errors, so a failure in one of
            // them lets the later steps still run.
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function loads the launch vehicle performance data in order to create Jess functions that
    // return the cost, fairing dimensions and performance of each launch vehicle.
    private void load_launch_vehicle_selection_rules(Rete r, QueryBuilder qb) {      
        // The order of this list fixes index i in all the parallel arrays and lists below;
        // manifest vehicles from the inputs workbook are also DATABASE::LAUNCH-VEHICLE facts, so
        // they appear here too.
        List<Fact> facts = qb.makeQuery("DATABASE::LAUNCH-VEHICLE");
        // ids, diameters, heights and costs are parallel arrays indexed by the position of the
        // fact in the query result.
        String[] ids = new String[ facts.size() ];
        double[] diameters = new double[ facts.size() ];
        double[] heights = new double[ facts.size() ];
        double[] costs = new double[ facts.size() ];
        
        // One coefficient array per vehicle for each orbit type, added in the same order as ids,
        // so get(i) belongs to ids[i].
        List<double[]> PayloadLEOPolar = new ArrayList<>();
        List<double[]> PayloadLEOEquat = new ArrayList<>();
        List<double[]> PayloadSSO = new ArrayList<>();
        List<double[]> PayloadGEO = new ArrayList<>();
        List<double[]> PayloadMEO = new ArrayList<>();
        List<double[]> PayloadHEO = new ArrayList<>();
        
        // The global context is needed to turn slot values into Java strings, doubles and lists.
        Context c = r.getGlobalContext();
        
        try {
            for(int i=0; i < facts.size();i++){
                ids[i] = facts.get(i).getSlotValue("id").stringValue(c);
                diameters[i] = facts.get(i).getSlotValue("diameter").floatValue(c);
                heights[i] = facts.get(i).getSlotValue("height").floatValue(c);
                costs[i] = facts.get(i).getSlotValue("cost").floatValue(c);
                
                // Each multislot is copied element by element into a double array; its length N
                // can differ between vehicles and between orbit types.
                int N = facts.get(i).getSlotValue("payload-LEO-polar").listValue(c).size();
                double[] tmp = new double[N];
                for(int j=0; j<N; j++){
                    tmp[j] = facts.get(i).getSlotValue("payload-LEO-polar").listValue(c).get(j).floatValue(c);
                }
                PayloadLEOPolar.add(tmp);
                
                N = facts.get(i).getSlotValue("payload-LEO-equat").listValue(c).size();
                tmp = new double[N];
                for(int j=0; j<N; j++){
                    tmp[j] = facts.get(i).getSlotValue("payload-LEO-equat").listValue(c).get(j).floatValue(c);
                }
                PayloadLEOEquat.add(tmp);
                
                N = facts.get(i).getSlotValue("payload-SSO").listValue(c).size();
                tmp = new double[N];
                for(int j=0; j<N; j++){
                    tmp[j] = facts.get(i).getSlotValue("payload-SSO").listValue(c).get(j).floatValue(c);
                }
                PayloadSSO.add(tmp);
                
                N = facts.get(i).getSlotValue("payload-MEO").listValue(c).size();
                tmp = new double[N];
                for(int j=0; j<N; j++){
                    tmp[j] = facts.get(i).getSlotValue("payload-MEO").listValue(c).get(j).floatValue(c);
                }
                PayloadMEO.add(tmp);
                
                N = facts.get(i).getSlotValue("payload-GEO").listValue(c).size();
                tmp = new double[N];
                for(int j=0; j<N; j++){
                    tmp[j] = facts.get(i).getSlotValue("payload-GEO").listValue(c).get(j).floatValue(c);
                }
                PayloadGEO.add(tmp);
                
                N = facts.get(i).getSlotValue("payload-HEO").listValue(c).size();
                tmp = new double[N];
                for(int j=0; j<N; j++){
                    tmp[j] = facts.get(i).getSlotValue("payload-HEO").listValue(c).get(j).floatValue(c);
                }
                PayloadHEO.add(tmp);
                
            }
            
            // With salience 20 this rule fires ahead of lower-salience rules in LV-SELECTION: each
            // CONSTELLATION fact whose launch-vehicle slot is nil is duplicated once per vehicle
            // id and the original is retracted, so with ids A and B one fact becomes two, with
            // launch-vehicle A and launch-vehicle B.
            String call = "(defrule LV-SELECTION::assert-all-possible-lvs (declare (salience 20)) ?orig <- (MANIFEST::CONSTELLATION (launch-vehicle nil)) "+
                "=> (foreach ?lv "+createJessList(ids)+" (duplicate ?orig (launch-vehicle ?lv))) "+
                "(retract ?orig))";
            r.eval(call);
            
            // The chain opens with ids[0], so it assumes the query returned at least one vehicle;
            // with none, an ArrayIndexOutOfBoundsException reaches the catch below and none of the
            // later functions get defined.
            call = "(deffunction get-launch-cost (?lv) " +
                "(if (eq ?lv "+ids[0]+") then "+
                    "(return "+costs[0]+" ) ";
            for(int i=1; i<facts.size(); i++){
                // In an if/elif chain the first match wins, so if the same id appears twice, as a
                // database vehicle and again as a manifest vehicle, the earlier fact's cost is
                // returned.
                call = call +"elif (eq ?lv "+ids[i]+" ) then (return "+costs[i]+" )";
            }
            // Any id not found in the chain costs 500.
            call = call + " else (return 500)))"; //Default if unknown launch vehicle
            r.eval(call);
            
            // The function holds one if block per vehicle; inside it, LEO with inclination polar
            // or 90 selects the polar coefficients, LEO with equat or 0 selects the equatorial
            // ones, and SSO, GEO, MEO and HEO ignore the inclination.
            call = "(deffunction get-perf-coeffs-lv (?lv ?typ ?inc) ";
            for(int i=0;i<facts.size();i++){
                String addCall = "(if (eq ?lv "+ids[i]+") then ";
                addCall = addCall+" (if (and (eq ?typ LEO) (or (eq ?inc polar) (eq ?inc 90))) then (return "+createJessList(PayloadLEOPolar.get(i))+"))";
                addCall = addCall+" (if (and (eq ?typ SSO)             ) then (return "+createJessList(PayloadSSO.get(i))+"))";
                addCall = addCall+" (if (and (eq ?typ LEO) (or (eq ?inc equat) (eq ?inc 0))) then (return "+createJessList(PayloadLEOEquat.get(i))+"))";
                addCall = addCall+" (if  (eq ?typ GEO) then (return "+createJessList(PayloadGEO.get(i))+"))";
                addCall = addCall+" (if  (eq ?typ MEO) then (return "+createJessList(PayloadMEO.get(i))+"))";
                addCall = addCall+" (if  (eq ?typ HEO) then (return "+createJessList(PayloadHEO.get(i))+"))";
                addCall = addCall + ") ";
                call = call + addCall;
            }
            call = call + ") ";
            r.eval(call);
            
            // Defines one get-performance-<id> function per vehicle: h is the altitude ?a minus
            // 6378, and the coefficients are combined through dot-product$ with (1 h h²); for
            // example ?a = 6878 gives h = 500 and the list (1 500 250000).
            for(int i=0; i<ids.length; i++){
                call = "(deffunction get-performance-"+(ids[i])+" (?type ?a ?i) " +
                    "(bind ?coeffs (get-perf-coeffs-lv "+ids[i]+" ?type ?i))" +
                    "(bind ?h (- ?a 6378))" +
                    "(bind ?perf (dot-product$ ?coeffs (create$ 1 ?h (** ?h 2))))" +
                    "(return ?perf))";
                r.eval(call);
            }
            
            // Dispatches on the vehicle id; its argument ?h is passed unchanged as ?a, so the 6378
            // subtraction happens inside the per-vehicle function, and an unknown id returns 0.0.
            call = "(deffunction get-performance (?lv ?type ?h ?i) ";
            call = call+"(if (eq ?lv "+ids[0]+") then (get-performance-"+ids[0]+" ?type ?h ?i)";
            for(int i=1; i<ids.length; i++){
                call = call+" elif (eq ?lv "+ids[i]+") then (get-performance-"+ids[i]+" ?type ?h ?i)";
            }
            call = call+" else (return 0.0)))";
            r.eval(call);
            
            // Returns a two-element list (diameter height) for the vehicle, or (0 0) for an id not
            // in the chain.
            call = "(deffunction get-launch-fairing-dimensions (?lv)  ";
            call = call + "(if (eq ?lv "+ids[0]+") then (return (create$ "+diameters[0]+" "+heights[0]+")) ";
            for(int i=1; i<ids.length; i++){
                call = call + "elif (eq ?lv "+ids[i]+" ) then (return (create$ "+diameters[i]+" "+heights[i]+")) ";
            }
            call = call + " else (return (create$ 0 0))))";
            r.eval(call);
            
            // The selection rule file is batched only after the generated functions exist, so its
            // rules can call them.
            r.batch(Params.launch_vehicle_selection_rules_clp);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function creates rules that copy empty slots of manifest facts from the database fact they copy from
    private void load_attribute_inheritance_rules(Rete r) {
        try{
            // Walks every deftemplate defined in the engine, whatever file or sheet defined it.
            Iterator it = r.listDeftemplates();
                
            while(it.hasNext()){
                Deftemplate template = (Deftemplate)it.next();
                String module = template.getModule();
                String name = template.getBaseName();
                
                // Only DATABASE templates other than ARCHITECTURE and ORBIT, and whose names do
                // not start with an underscore, produce rules; each rule copies into the MANIFEST
                // template with the same base name.
                if((name.equalsIgnoreCase("ARCHITECTURE")) || (!module.equalsIgnoreCase("DATABASE")) ||
                    (name.equalsIgnoreCase("ORBIT")) || name.charAt(0)=='_') continue;
                
                String[] slot_names = template.getSlotNames();
                
                for(String slot : slot_names){
                    // The satellites slot of CONSTELLATION never gets an inheritance rule.
                    if(name.equalsIgnoreCase("CONSTELLATION") && slot.equalsIgnoreCase("satellites")) continue;
                    String call;
                    
                    // A single slot is copied only when the database value is not nil and the
                    // manifest slot is nil; for example DATABASE::PAYLOAD (id P1) (mass 10) fills
                    // MANIFEST::PAYLOAD (copy-from P1) (mass nil) with mass 10, while a multislot
                    // is copied whenever the manifest list is empty.
                    if(template.getSlotType(slot) == RU.SLOT)
                        call ="(defrule MANIFEST2::inherit-"+slot+"-from-"+name+" "+
                            "(DATABASE::"+name+" (id ?id) ("+slot+" ?val&~nil)) "+
                            "?f <- (MANIFEST::"+name+" (copy-from ?id) ("+slot+" nil)) "+
                            "=> (modify ?f ("+slot+" ?val)))";
                    else
                        call ="(defrule MANIFEST2::inherit-"+slot+"-from-"+name+" "+
                            "(DATABASE::"+name+" (id ?id) ("+slot+" $?val)) "+
                            "?f <- (MANIFEST::"+name+" (copy-from ?id) ("+slot+" $?p)) " +
                            "(test (eq (length$ $?p) 0) ) "+
                            "=> (modify ?f ("+slot+" $?val)))";
                    // Each rule is named inherit-<slot>-from-<template> in MANIFEST2, so every
                    // template and slot pair gets its own rule name.
                    r.eval(call);
                }
            }
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function loads the facts defining the capability model
    private void load_capability_facts(Rete r, Workbook xls) {
        try{
            
            // The reset asserts the deffacts defined so far, and running the database modules puts
            // the user facts in place for get-user-service-weights#; the reset also clears any
            // facts asserted before it.
            r.reset();
            r.setFocus("DATABASE");
            r.run();
            r.setFocus("DATABASE-CHECK");
            r.run();
            
            Sheet s = xls.getSheet("Requirements");
            String call1 = "(deffacts CAPABILITIES::capabilities-facts ";
            String call2 = "(deffacts CAPABILITIES::requirement-facts ";
            
            // Row 0 is a header; columns 0 to 5 hold the user, service, FOM name, thresholds list,
            // scores list and FOM type.
            for(int i=1;i<s.getRows();i++){ 
                String user = s.getCell(0, i).getContents();
                String service = s.getCell(1, i).getContents();
                String FOM = s.getCell(2, i).getContents();
                // The threshold and score cells must be bracketed lists such as [a,b], because
                // createJessList drops their first and last characters.
                String thres = createJessList(s.getCell(3, i).getContents());
                String scores = createJessList(s.getCell(4, i).getContents());
                String type = s.getCell(5, i).getContents();
                
                // The weights come from a Jess function evaluated once per row; the printed list
                // is embedded again inside create$ in both facts.
                String ser_wei = r.eval("(get-user-service-weights# "+user+")").listValue(r.getGlobalContext()).toString();
                
                // Each row adds a CAPABILITY to call1 and a REQUIREMENT to call2 with the same
                // user, service and FOM, so the two deffacts stay in step row by row.
                call1 = call1+"(CAPABILITIES::CAPABILITY (service-id "+ service +") "+
                    "(service-weight (create$ "+ser_wei+")) "+
                    "(user-id "+user+") (FOM-name "+ FOM + ") "+
                    "(FOM-type "+type+") (FOM-value nil)) ";
                
                call2 = call2+"(CAPABILITIES::REQUIREMENT (service-id "+ service +") "+
                    "(service-weight (create$ "+ser_wei+")) "+
                    "(user-id "+user+") (FOM-name "+ FOM + ") "+
                    "(FOM-type "+type+") (FOM-value nil) "+
                    "(thresholds "+thres+") (scores "+scores+") "+
                    "(satisfaction nil)) ";
            }
            call1 = call1+")";
            call2 = call2+")";
            
            // Like the other deffacts, these facts are asserted only at the next reset.
            r.eval(call1);
            r.eval(call2);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function loads the facts for the satisfaction model
    private void load_satisfaction_facts(Rete r, QueryBuilder qb) {
        try{
            // Reset and run so the DATABASE::USER facts, including those from the inputs workbook,
            // exist before qb queries them.
            r.reset();
            r.setFocus("DATABASE");
            r.run();
            r.setFocus("DATABASE-CHECK");
            r.run();
            
            String call = "(deffacts SATISFACTION::user-satisfaction-facts ";
            List<Fact> facts = qb.makeQuery("DATABASE::USER");
            for(int i=0; i<facts.size(); i++){
                // toString gives the Jess printed form, so a multislot becomes its values
                // separated by spaces and can be dropped straight into create$.
                String id = facts.get(i).getSlotValue("id").toString();
                String se = facts.get(i).getSlotValue("services").toString();
                String sw = facts.get(i).getSlotValue("services-weight").toString();
                String at = facts.get(i).getSlotValue("attributes-weight").toString();
                
                // One -1 is written per service by counting spaces and adding one; "S1 S2 S3" has
                // two spaces and gives "-1 -1 -1", while an empty services string still gives a
                // single -1.
                String ss = "";
                for(int j=0; j<se.length(); j++)
                    if(se.charAt(j)==' ')
                        ss += "-1 ";
                ss += "-1";
                
                // weight, parent and satisfaction start as nil and services-satisfaction starts at
                // -1 for each service, for the satisfaction rules to fill in.
                call = call + "(SATISFACTION::USER (id "+id+") (weight nil) "+
                    "(parent nil) (services-id (create$ "+se+")) "+
                    "(services-weight (create$ "+sw+")) "+
                    "(attributes-weight (create$ "+at+")) "+
                    "(services-satisfaction (create$ "+ss.trim()+")) "+
                    "(satisfaction nil)) ";
            }
            
            call = call + ")";
            r.eval(call);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function loads the facts defining the architecture
    private void load_architecture_facts(Rete r, Workbook xls) {
        // The Architecture sheet has a different layout from the other sheets, so it goes through
        // createArchitectureFact and yields exactly one MANIFEST::ARCHITECTURE fact.
        Sheet s = xls.getSheet("Architecture");
        createArchitectureFact(r , "Reference-architecture" , "MANIFEST" , "ARCHITECTURE" , s);
    }
    
    // This function loads the facts defining the selected architectural decisions
    private void load_decision_facts(Rete r, Workbook xls) throws Exception {
        // Each column of the Decisions sheet from index 2 becomes one ENUMERATION::DECISION fact;
        // createDeffacts catches its own errors, so the declared exception does not come from it.
        Sheet s = xls.getSheet("Decisions");
        createDeffacts(r , "Architectural-decisions" , "ENUMERATION" , "DECISION" , s);
    }
    
    /**
     * Reads the inputs workbook into the DATABASE template; the deffacts name differs from the one
     * used by load_ground_stations_database, so these stations are added as a separate construct
     * alongside the database ones.
     */
    private void load_ground_stations_manifest(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Ground Stations");
        createDeffacts(r , "Ground-station-database2" , "DATABASE" , "GROUND-STATION" , s);
    }
    
    private void load_antennas_manifest(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Antennas");
        createDeffacts(r , "Antennas-database2" , "DATABASE" , "ANTENNA" , s);
    }
    
    private void load_user_manifest(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Users");
        createDeffacts(r , "User-database2" , "DATABASE" , "USER" , s);
    }
    
    /**
     * Services come only from the inputs workbook; no database loader reads a Services sheet.
     */
    private void load_services_manifest(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Services");
        createDeffacts(r , "Services-database" , "DATABASE" , "SERVICE" , s);
    }
    
    /**
     * Stakeholders and objectives go into the SATISFACTION module, not DATABASE, so the
     * inheritance rules never touch them.
     */
    private void load_stakeholder_manifest(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Stakeholders");
        createDeffacts(r , "Stakeholders-database" , "SATISFACTION" , "STAKEHOLDER" , s);
    }
    
    private void load_objectives_manifest(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Objectives");
        createDeffacts(r , "Objectives-database" , "SATISFACTION" , "OBJECTIVE" , s);
    }
    
    // This function loads the data defining the manifest of launch vehicles used
    private void load_launch_vehicle_manifest(Rete r, Workbook xls) {
        // These rows become DATABASE::LAUNCH-VEHICLE facts, the same template the database loader
        // fills, so they also reach the query in load_launch_vehicle_selection_rules.
        Sheet s = xls.getSheet("Launch vehicles");
        createDeffacts(r , "Launch-vehicles-manifest" , "DATABASE" , "LAUNCH-VEHICLE" , s);
    }
    
    // This function loads the facts defining the database of standard buses
    private void load_standard_bus_database(Rete r, Workbook xls) {
        // Each database loader reads the sheet of the element database whose name matches the
        // sheet used for the same template in loadTemplates, so rows line up with slot names.
        Sheet s = xls.getSheet("Standard buses");
        createDeffacts(r , "Standard-bus-database" , "DATABASE" , "STANDARD-BUS" , s);
    }
    
    // This function loads the facts defining the database of launch vehicles
    private void load_launch_vehicle_database(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Launch vehicles");
        createDeffacts(r , "Launch-vehicle-database" , "DATABASE" , "LAUNCH-VEHICLE" , s);
    }
    
    // This function loads the facts defining the database of users
    private void load_user_database(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Users");
        createDeffacts(r , "User-database" , "DATABASE" , "USER" , s);
    }
    
    // This function loads the facts defining the database of ground stations
    private void load_ground_stations_database(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Ground Stations");
        createDeffacts(r , "Ground-station-database" , "DATABASE" , "GROUND-STATION" , s);
    }
    
    // This function loads the facts defining the database of antennas
    private void load_antennas_database(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Antennas");
        createDeffacts(r , "Antennas-database" , "DATABASE" , "ANTENNA" , s);
    }
    
    // This function loads the facts defining the database of payloads
    private void load_payload_database(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Payloads");
        createDeffacts(r , "Payload-database" , "DATABASE" , "PAYLOAD" , s);
    }
    
    // This function loads the facts defining the database of satellites
    private void load_satellite_database(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Satellites");
        createDeffacts(r , "Satellite-database" , "DATABASE" , "SATELLITE" , s);
    }
    
    // This function loads the facts defining the database of orbits
    private void load_orbit_database(Rete r, Workbook xls) {
        Sheet s = xls.getSheet("Orbits");
        createDeffacts(r , "Orbits-database" , "DATABASE" , "ORBIT" , s);
    }
    
    // This function loads a file with the definition of all queries used
    private void loadQueries(Rete r) {
        try{
            // The queries are defined before any deffacts, so QueryBuilder can use them once facts
            // are asserted.
            r.batch(Params.jess_queries_clp);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // this function loads all Jess functions used in the models
    private void loadFunctions(Rete r) {
        try{
            r.batch(Params.jess_functions_clp);
            // A second function file at a fixed location under Params.path is loaded after the
            // configured one.
            r.batch(Params.path+"/clp/jess_functions.clp");
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // this function loads all Jess modules used in the schemas
    private void loadModules(Rete r) {
        try{
            // Modules must be defined first, since every later template, fact and rule name is
            // qualified by one of them.
            r.batch(Params.module_definition_clp);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function loads a file with the definition of all schemas for constructs used for storing system
    // architectures and objects part of their design
    private void loadTemplates(Rete r, Workbook xls) {
        Sheet s;
        
        // Templates defined in both DATABASE and MANIFEST share one sheet and therefore the same
        // slot list, which the inheritance rules rely on when they match a slot name in both
        // templates.
        s = xls.getSheet("Architecture");
        createDeftemplate("ARCHITECTURE" , "MANIFEST" , r , "An architecture" , s);
        s = xls.getSheet("Decisions");
        createDeftemplate("DECISION" , "ENUMERATION" , r , "An architectural decision" , s);
        s = xls.getSheet("Constellations");
        createDeftemplate("CONSTELLATION" , "MANIFEST" , r , "A constellation" , s);
        s = xls.getSheet("Clusters");
        createDeftemplate("CLUSTER" , "MANIFEST" , r , "A cluster" , s);
        s = xls.getSheet("Satellites");
        createDeftemplate("SATELLITE" , "DATABASE" , r , "A satellite" , s);
        createDeftemplate("SATELLITE" , "MANIFEST" , r , "A satellite" , s);
        s = xls.getSheet("Orbits");
        createDeftemplate("ORBIT" , "DATABASE" , r , "An orbit" , s);
        s = xls.getSheet("Antennas");
        createDeftemplate("ANTENNA" , "DATABASE" , r , "An antenna" , s);
        createDeftemplate("ANTENNA" , "MANIFEST" , r , "An antenna" , s);
        s = xls.getSheet("Payloads");
        createDeftemplate("PAYLOAD" , "DATABASE" , r , "A payload" , s);
        createDeftemplate("PAYLOAD" , "MANIFEST" , r , "A payload" , s);
        s = xls.getSheet("Users");
        createDeftemplate("USER" , "DATABASE" , r , "A user" , s);
        createDeftemplate("USER" , "MANIFEST" , r , "A user" , s);
        s = xls.getSheet("Ground Stations");
        createDeftemplate("GROUND-STATION" , "DATABASE" , r , "A ground station" , s);
        createDeftemplate("GROUND-STATION" , "MANIFEST" , r , "A ground station" , s);
        s = xls.getSheet("Services");
        createDeftemplate("SERVICE" , "DATABASE" , r , "A service" , s);
        createDeftemplate("SERVICE" , "MANIFEST" , r , "A service" , s);
        s = xls.getSheet("Stakeholders");
        createDeftemplate("STAKEHOLDER" , "SATISFACTION" , r , "A stakeholder" , s);
        s = xls.getSheet("Objectives");
        createDeftemplate("OBJECTIVE" , "SATISFACTION" , r , "An objective" , s);
        s = xls.getSheet("Standard buses");
        createDeftemplate("STANDARD-BUS" , "DATABASE" , r , "A standard bus" , s);
        createDeftemplate("STANDARD-BUS" , "MANIFEST" , r , "A standard bus" , s);
        s = xls.getSheet("Launch vehicles");
        createDeftemplate("LAUNCH-VEHICLE" , "DATABASE" , r , "A launch vehicle" , s);
        createDeftemplate("LAUNCH-VEHICLE" , "MANIFEST" , r , "A launch vehicle" , s);
        
        try{
            // Models parameters
            r.eval("(deftemplate DOWN-SELECTION::MAX-COST (slot max-cost))");
            r.eval("(deftemplate DOWN-SELECTION::MIN-BENEFIT (slot min-benefit))");
            r.eval("(deftemplate DOWN-SELECTION::MIN-PARETO-RANK (slot min-pareto-rank))");
            r.eval("(deftemplate DOWN-SELECTION::MIN-UTILITY (slot min-utility))");
            r.eval("(deftemplate SEARCH-HEURISTICS::NEW-ARCHS (slot count) (slot max))");
            r.eval("(deftemplate COST-ESTIMATION::COST (slot type) (slot of) (slot is))");
            
            // Flags used by the models' rules for inter-rule communication
            r.eval("(deftemplate UPGRADE-PAYLOAD::UPDATE-NOTICE (slot payload) (slot to-band) (slot constel-name))");
            
            // The configured template file is batched after the spreadsheet and fixed templates.
            r.batch(Params.template_definition_clp);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function creates a JESS deftemplate (a schema) from an input in the template-definition.xls
    // file
    private void createDeftemplate(String name , String module , Rete r , String doc , Sheet s) {
        try{
            // The doc string goes between quotes as given, so it must not itself contain a double
            // quote.
            String call = "(deftemplate "+module+"::"+name+" \""+doc+"\" ";
            
            // Row 0 is a header; column 0 holds slot or multislot and column 1 the slot name, so
            // rows (slot, id) and (multislot, services) give (deftemplate DATABASE::USER "A user"
            // (slot id) (multislot services) ).
            for(int i=1 ; i < s.getRows() ; i++){ 
                String s_type = s.getCell( 0 , i ).getContents();
                String s_name = s.getCell( 1 , i ).getContents();
                
                call = call+"("+s_type+" "+s_name+") ";
            }
            call = call+")";
            
            r.eval(call);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        }
    }
    
    // This function create a Jess fact from an input in the input files (for example database.xls).
    // Lists of several values (multifields) must be inserted in the cell in the following mandatory format:
    // [value 1,value 2,value 3].
    private void createDeffacts(Rete r , String name , String module , String template , Sheet s) {
        try{
            // The deffacts sits in MAIN while each fact names its template with the module
            // qualifier; columns 0 and 1 hold the slot type and name, and every column from 2
            // onward becomes one fact.
            String call = "(deffacts MAIN::"+name+" ";
            
            for(int i=2 ; i < s.getColumns(); i++){
                call = call+"("+module+"::"+template+" ";
                for(int j = 1 ; j < s.getRows() ; j++){
                    String s_type = s.getCell( 0 , j ).getContents();
                    String s_name = s.getCell( 1 , j ).getContents();
                    
                    Cell cell = s.getCell( i , j );
                    // Numeric cells are written from their double value instead of the displayed
                    // text, so a cell showing 3 is written as 3.0.
                    String s_val = cell instanceof NumberCell? ""+((NumberCell)cell).getValue() :cell.getContents();
                    
                    // Only a type equal to Slot, in any case, is treated as a single slot; any
                    // other text is handled as a multislot.
                    if(s_type.equalsIgnoreCase("Slot")){
                        // An empty single slot becomes nil and an empty multislot becomes an empty
                        // list, so the MANIFEST2 inheritance rules can later fill either kind.
                        if(s_val.isEmpty())
                            s_val = "nil";
                        
                        call = call+"("+s_name+" "+s_val+") ";
                    }
                    else{
                        if(s_val.isEmpty())
                            call = call+"("+s_name+" (create$ )) ";
                        else
                            call = call+"("+s_name+" "+createJessList(s_val)+") ";
                    }        
                }
                call = call +") ";
            }
            
            call = call + ")";
            r.eval(call);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        } 
    }
    
    // This function works like createDeffacts but builds the single architecture fact of the
    // master-inputs.xls file. Each row is a slot with four columns: the slot type (slot or multislot),
    // the slot name, the slot value and whether it is a parameter. Slots that are not parameters are
    // left empty.
    private void createArchitectureFact(Rete r , String name , String module , String template, Sheet s) {
        try{
            // Only one fact is built, with every row contributing one slot.
            String call = "(deffacts MAIN::"+name+" ("+module+"::"+template+" ";
            
            for(int j = 1 ; j < s.getRows() ; j++){
                String s_type = s.getCell( 0 , j ).getContents();
                String s_name = s.getCell( 1 , j ).getContents();
                // Unlike createDeffacts, the value is always the cell's displayed text, numbers
                // included.
                String s_val = s.getCell( 2 , j ).getContents();
                String s_parm = s.getCell( 3 , j ).getContents();
                    
                if(s_type.equalsIgnoreCase("Slot")){
                    // Rows not marked parameter, in any case, get nil or an empty list whatever
                    // column 2 holds, so only parameter rows carry values into the fact.
                    if(!s_parm.equalsIgnoreCase("parameter"))
                        s_val = "nil";
                    
                    call = call+"("+s_name+" "+s_val+") ";
                }
                else{
                    if(!s_parm.equalsIgnoreCase("parameter"))
                        call = call+"("+s_name+" (create$ )) ";
                    else
                        call = call+"("+s_name+" "+createJessList(s_val)+") ";
                }        
            }
            call = call +"))";
            r.eval(call);
        }
        catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            e.printStackTrace();
        } 
    }
    
    // this function converts a string with "[value 1,value 2,value 3]" into a Jess list ready to be used
    // by the Jess interpreter
    private String createJessList(String str){
        String s = "(create$ ";
        
        // The first and last characters are dropped and the rest is split on commas, so the string
        // needs at least two characters: "[a,b,c]" gives "(create$ a b c )", and "[value 1,value
        // 2]" gives "(create$ value 1 value 2 )", which Jess reads as four items.
        str = str.substring(1,str.length()-1);
        String[] list = str.split(",");
        for(int i=0; i<list.length ; i++){
            s += list[i]+" ";
        }
        s = s + ")";
        return s;
    }
    
    // this function converts an array of doubles double[val 1 , val 2 , val 3] into a Jess list ready to be
    // used by the Jess interpreter
    private String createJessList(double[] vals){
        // Each value is written with Java's double formatting, so {1.0, 2.5} gives "(create$ 1.0
        // 2.5 )".
        String s = "(create$ ";
        
        for(int i=0 ; i < vals.length; i++)
            s += vals[i]+" ";
        s = s + ")";
        return s;
    }
    
    // this function converts an array of strings string[val 1 , val 2 , val 3] into a Jess list ready to
    // be used by the Jess interpreter
    private String createJessList(String[] vals){
        // Values are written unquoted, so the ids become Jess symbols, as the foreach in the
        // LV-SELECTION rule expects.
        String s = "(create$ ";
        
        for(int i=0 ; i<vals.length ; i++)
            s += vals[i]+" ";
        s = s + ")";
        return s;
    }
}
