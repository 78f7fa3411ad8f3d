;; manifest_rules.clp - modules MANIFEST0 and MANIFEST1.
;; MANIFEST2 holds only the inheritance rules that Jess.java writes; MANIFEST3 and MANIFEST4 have
;; no rules in this form.

;; One constellation per orbital slot whose payload-assignment is not 0
(defrule MANIFEST0::assert-constellations
    (MANIFEST::ARCHITECTURE (id ?arch&~nil) (orbital-slots $?slots) (payloads $?pays)
        (payload-assignment $?assign) (payload-allocation $?alloc)
        (contract-modalities $?cm) (network-type $?nt) (isl-payloads $?isl) (icl-payload ?icl))
    =>
    (bind ?i 1)
    (while (<= ?i (length$ $?slots))
        (bind ?a (item$ ?i $?assign))
        (if (and (neq ?a nil) (neq ?a 0)) then
            (assert (MANIFEST::CONSTELLATION (id (sym-cat ?arch "-cons" (- ?i 1)))
                (name (nth$ ?i $?slots)) (orbit (nth$ ?i $?slots))
                (payload (payloads-of$ ?a $?pays))
                (payload-allocation (digits$ (item$ ?i $?alloc)))
                (contract-modality (item$ ?i $?cm)) (network-type (item$ ?i $?nt))
                (isl-payload (item$ ?i $?isl)) (icl-payload ?icl))))
        (bind ?i (+ ?i 1))))

;; One ground station per ground station and user ground station chosen
(defrule MANIFEST0::assert-ground-stations
    (MANIFEST::ARCHITECTURE (id ~nil) (ground-stations $?gs) (user-ground-stations $?ugs))
    =>
    (foreach ?g (create$ $?gs $?ugs)
        (assert (MANIFEST::GROUND-STATION (id ?g) (copy-from ?g)))))

;; Per constellation: its orbit's figures; one satellite per digit of its payload allocation
;; (all digits 1: one satellite), standing for num-planes x num-sats-per-plane identical
;; satellites; one payload per payload, on the satellite that its digit names
(defrule MANIFEST1::assert-satellites-and-payloads
    ?c <- (MANIFEST::CONSTELLATION (id ?cid) (orbit ?o) (payload $?pays)
        (payload-allocation $?alloc) (num-planes nil))
    (DATABASE::ORBIT (id ?o) (type ?type) (altitude ?h) (inclination ?inc)
        (num-planes ?np) (num-sats-per-plane ?ns) (delta-V ?dv))
    =>
    (modify ?c (num-planes ?np) (num-sats-per-plane ?ns))
    (bind ?n (integer (* ?np ?ns)))
    (bind ?i 1)
    (while (<= ?i (length$ $?pays))
        (bind ?g (item$ ?i $?alloc))
        (if (eq ?g nil) then (bind ?g 1))
        (bind ?sat (sym-cat ?cid "-sat" ?g))
        (assert (MANIFEST::SATELLITE (id ?sat) (constellation ?cid) (num-units ?n)
            (orbit-type ?type) (orbit-altitude ?h) (orbit-inclination ?inc) (delta-V ?dv)))
        (assert (MANIFEST::PAYLOAD (id (sym-cat ?cid "-" (nth$ ?i $?pays)))
            (copy-from (nth$ ?i $?pays)) (constellation ?cid) (satellite ?sat) (num-units ?n)))
        (bind ?i (+ ?i 1))))
